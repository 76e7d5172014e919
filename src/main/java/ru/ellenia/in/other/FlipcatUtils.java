/*
 * Static helpers used across the app: converting date strings between the pattern constants
 * declared here, sorting items and filtering them by price, turning a request path plus Params
 * into either a cache filename or a query URL, reading and writing text files in app-private
 * storage or at absolute paths, and small UI helpers for toasts, dialogs and list heights. The
 * methods keep no state between calls, and each builds its own formatters, readers and writers.
 * JSONPathToFilename yields a flat name with no slashes, which is the form that openFileOutput and
 * openFileInput in writeToFile and readFromFile accept.
 */
package ru.ellenia.in.other;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.evtato.android.commons.auth.Params;
import com.evtato.android.commons.log.AppLog;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import ru.ellenia.in.net.items.ItemsResponse;
import ru.ellenia.in.net.shop.ShopResponse;
import ru.lanvivan.vvvshop.net.NetConstants;

public class FlipcatUtils implements NetConstants {
    public final static String IMAGE_DOWNLOADED = "ru.ellenia.scopes.IMAGE_DOWNLOADED";
    public final static String IMAGE_DOWNLOADED_FAILURE = "ru.ellenia.scopes.IMAGE_DOWNLOADED_FAILURE";
    /**
     * Pattern strings for the date helpers below. The SimpleDateFormat instances here are built
     * without an explicit Locale, so EEE and MMM produce weekday and month names in the device's
     * default locale.
     */
    public static String FlipcatDateFormat = "EEE, dd MMM yyyy HH:mm:ss zzz";
    public static String SQLDateFormat = "yyyy-MM-dd HH:mm:ss";
    public static String ShortDateFormat = "dd.MM.yyyy";

    /**
     * Returns the text after the last slash, so "a/b/photo.jpg" gives "photo.jpg" and
     * "x/p.jpg?s=1" gives "p.jpg?s=1". The pattern needs at least one non-slash character after a
     * slash at the end, so "a/b/", a string with no slash and an empty string all yield null.
     */
    public static String getFilename(String url) {
        Pattern p = Pattern.compile("/([^/]+)$");
        Matcher m = p.matcher(url);
        if (m.find()) {
            return m.group(1);
        }
        return null;
    }

    /**
     * Builds a fresh SimpleDateFormat on every call, so callers never share formatter state.
     */
    public static String createDateString(Date date, String buildDateFormat) {
        DateFormat df = new SimpleDateFormat(buildDateFormat);
        return df.format(date);
    }


    /**
     * Parses datetime with one pattern and re-emits it with another; for example, a SQLDateFormat
     * string rebuilt with ShortDateFormat keeps only the day, month and year. Returns null when
     * parsing fails, because the ParseException is only printed.
     */
    public static String parseAndBuildDateString(String datetime, String parseDateFormat, String buildDateFormat) {
        SimpleDateFormat format = new SimpleDateFormat(parseDateFormat);
        Date date;
        String s = null;
        try {
            date = format.parse(datetime);
            DateFormat df = new SimpleDateFormat(buildDateFormat);
            s = df.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return s;
    }

    /**
     * Resolves strId to text and shows it centered horizontally near the top of the screen, 300
     * pixels down from the top edge. The duration value is passed straight to Toast, so it should
     * be LENGTH_SHORT or LENGTH_LONG.
     */
    public static void showToastMsg(Context context, Resources resources, int strId, int duration) {
        String message = resources.getString(strId);
        Toast toast = Toast.makeText(context, message, duration);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP, 0, 300);
        toast.show();
    }

    /**
     * Returns a new sorted array and leaves items untouched. Sort code 0 orders by name and 1
     * orders by numeric price. Any other code, including the default 10 from Preferences.getSort,
     * returns a copy in the original order. A null array returns null.
     */
    public static ItemsResponse.Item[] sortItems(ItemsResponse.Item[] items, Preferences preferences) {

        if (items == null) {
            return null;
        }

        // Uses String.compareTo, so the ordering is by UTF-16 code unit and is case-sensitive:
        // uppercase Latin letters sort before lowercase ones.
        Comparator<ItemsResponse.Item> nameItemComparator = new Comparator<ItemsResponse.Item>() {
            @Override
            public int compare(ItemsResponse.Item lhs, ItemsResponse.Item rhs) {
                return lhs.getName().compareTo(rhs.getName());
            }
        };

        // Prices arrive as strings and are parsed on every comparison. A null or non-numeric price
        // makes Float.parseFloat throw, which aborts the sort. Equal values return 0, and because
        // Collections.sort is stable, items with equal prices keep their input order.
        Comparator<ItemsResponse.Item> priceItemComparator = new Comparator<ItemsResponse.Item>() {
            @Override
            public int compare(ItemsResponse.Item lhs, ItemsResponse.Item rhs) {
                Float lPrice = Float.parseFloat(lhs.getPrice());
                Float rPrice = Float.parseFloat(rhs.getPrice());
                return lPrice.floatValue() == rPrice.floatValue() ? 0 : lPrice < rPrice ? -1 : 1;
            }
        };

        // Copies into an ArrayList so that sorting never reorders the caller's array; a list from
        // Arrays.asList alone would write through to it.
        List<ItemsResponse.Item> itms = new ArrayList<ItemsResponse.Item>(Arrays.asList(items));

        // 0 - sort by name, 1 - sort by price
        if (preferences.getSort() == 0) {
            Collections.sort(itms, nameItemComparator);
        } else if (preferences.getSort() == 1) {
            Collections.sort(itms, priceItemComparator);
        }

        // The target array has exactly items.length slots, so toArray fills it without allocating
        // another array.
        return itms.toArray(new ItemsResponse.Item[items.length]);
    }

    /**
     * Builds a flat cache filename from the path plus the hash code of the parameter map. For
     * example, path "shop/items" with a map hashing to 731 gives "shop_items731.txt". An empty map
     * hashes to 0, and a negative hash keeps its minus sign. Only the hash enters the name, so two
     * maps with equal hash codes give the same filename.
     */
    public static String JSONPathToFilename(String path, Params params) {
        Map<String, String> map = params.asMap();
        String query = "";
        query += map.hashCode();
        String filename = (path + query);
        // Slashes are replaced so the result is a single name without path separators. The ?, =
        // and & replacements only act on such characters inside path itself.
        filename = filename.replace("/", "_");
        filename = filename.replace("?", ".");
        filename = filename.replace("=", "_");
        filename = filename.replace("&", "_");

        return filename + ".txt";
    }

    /**
     * Appends parameters in the map's iteration order, with "?" before the first and "&" before
     * each later one; for example, {id=5, page=2} gives path + "?id=5&page=2". Keys and values are
     * inserted without URL encoding, and an empty map returns path unchanged.
     */
    public static String JSONPathToUrl(String path, Params params) {
        int i = 0;
        String query = "";
        Map<String, String> map = params.asMap();
        for (Map.Entry<String, String> mapEntry : map.entrySet()) {
            if (i == 0) {
                query += "?";
            } else {
                query += "&";
            }

            query += mapEntry.getKey() + "=" + mapEntry.getValue();
            i++;
        }
        return path + query;
    }

    /**
     * Keeps items whose parsed price lies strictly between the filter's left and right bounds.
     * With left "100" and right "500", prices of 100 and 500 are dropped and 250 is kept. Input
     * order is preserved. A null items array, or a non-numeric price or bound, throws.
     */
    public static ItemsResponse.Item[] filterItemsbyPrice(ItemsResponse.Item[] items, ShopResponse.ShopInfo.Filter filter) {
        List<ItemsResponse.Item> resItems = new ArrayList<ItemsResponse.Item>();
        for (int i = 0; i < items.length; i++) {
            Float price = Float.parseFloat(items[i].getPrice());
            Float left = Float.parseFloat(filter.getLeft());
            Float right = Float.parseFloat(filter.getRight());
            if (left < price && price < right) {
                resItems.add(items[i]);
            }
        }
        return resItems.toArray(new ItemsResponse.Item[resItems.size()]);
    }


    /**
     * Writes the string to a file in the app's private storage, replacing any earlier content
     * because MODE_PRIVATE does not append. Errors are logged, not thrown, so the caller cannot
     * tell whether the write succeeded.
     */
    public static void writeToFile(String stringResponse, String filename, Context context) {
        try {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(context.openFileOutput(filename, Context.MODE_PRIVATE));
            outputStreamWriter.write(stringResponse);
            outputStreamWriter.close();
        } catch (IOException e) {
            AppLog.e("flipcat", "File write failed: " + e.toString());
        }
    }

    /**
     * Reads a private file such as one written by writeToFile and joins its lines with no
     * separator, so newlines in the stored text are dropped. Returns an empty string when the file
     * is missing or unreadable, which the caller cannot tell apart from an empty file.
     */
    public static String readFromFile(String filename, Context context) {

        String ret = "";

        try {
            InputStream inputStream = context.openFileInput(filename);

            if (inputStream != null) {
                InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                String receiveString = "";
                StringBuilder stringBuilder = new StringBuilder();

                while ((receiveString = bufferedReader.readLine()) != null) {
                    stringBuilder.append(receiveString);
                }

                inputStream.close();
                ret = stringBuilder.toString();
            }
        } catch (FileNotFoundException e) {
            AppLog.e("flipcat", "File not found: " + e.toString());
        } catch (IOException e) {
            AppLog.e("flipcat", "Can not read file: " + e.toString());
        }

        return ret;
    }

    /**
     * Sets the list's height to the sum of all row heights plus one divider height per row, so the
     * list is laid out at its full content height. Each row is measured at exactly screenWidth
     * with unbounded height; for example, three rows of 100 px with 2 px dividers give 306. The
     * list must already have an adapter.
     */
    public static void setTotalHeightOfListView(ListView listView, int screenWidth) {
        ListAdapter mAdapter = listView.getAdapter();
        int totalHeight = 0;

        for (int i = 0; i < mAdapter.getCount(); i++) {
            // Passing null as convertView makes the adapter build a fresh view for every row,
            // since no recycled view is offered.
            View mView = mAdapter.getView(i, null, listView);
            mView.measure(
                    View.MeasureSpec.makeMeasureSpec(
                            screenWidth,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0,
                            View.MeasureSpec.UNSPECIFIED));

            totalHeight += mView.getMeasuredHeight();
            AppLog.d("HEIGHT_" + i, String.valueOf(totalHeight));
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight
                + (listView.getDividerHeight() * (mAdapter.getCount()));
        listView.setLayoutParams(params);
        listView.requestLayout();
    }

    /**
     * Shows a one-button dialog whose OK button runs listener. When the activity is finishing,
     * nothing is shown, because the dialog needs a live window to attach to.
     */
    public static void showMessage(Activity activity, String msg, int titleMsgId, DialogInterface.OnClickListener listener) {
        if (!activity.isFinishing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(titleMsgId);
            builder.setMessage(msg);
            builder.setPositiveButton(android.R.string.ok, listener);
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Reads in the file targetFile and returns the contents as a String. Returns null if a problem occurs.
     */
    public static String readFileAsString(File targetFile) {
        String stringContents;
        try {
            // The file length in bytes only sets the builder's initial capacity; the decoded
            // character count can differ when the file contains multi-byte characters.
            StringBuilder result = new StringBuilder((int) targetFile.length());

            InputStreamReader reader = new InputStreamReader(new FileInputStream(targetFile));
            try {
                // Reads 256 characters at a time, decoded with the platform default charset, until
                // read returns -1 at end of stream.
                char[] buf = new char[256];
                int read;
                while ((read = reader.read(buf)) > 0) result.append(buf, 0, read);
            } finally {
                // Closing in the finally block releases the file even when a read throws; the
                // IOException still reaches the outer catch.
                reader.close();
            }
            stringContents = result.toString();

            // A trailing newline is only logged, and the content is returned unchanged.
            if (stringContents.endsWith("\n")) {
                AppLog.d("flipcat", "String contents of file " + targetFile + " end with a newline. "
                        + "This may not be intended and cause a test failure");
            }
        } catch (IOException e) {
            e.printStackTrace();
            stringContents = null;
        }
        return stringContents;
    }

    /**
     * Returns the file's lines, each followed by "\n", so a non-empty result always ends with a
     * newline even when the file does not. Creates the parent directory first, one level only. A
     * missing file or a read error is rethrown as a RuntimeException carrying a fixed message.
     */
    public static String readTextFile(String filePath) {
        File file = new File(filePath);
        file.getParentFile().mkdir();
        FileReader reader = null;
        String data = "";
        try {
            reader = new FileReader(filePath);
            BufferedReader br = new BufferedReader(reader);
            String line;
            while ((line = br.readLine()) != null) {
                data = data + line + "\n";
            }
        } catch (FileNotFoundException e1) {
            throw new RuntimeException("File not found");
        } catch (IOException e1) {
            throw new RuntimeException("IO Error occured");
        } finally {
            // The FileReader is closed in finally, so the file is released even when readLine
            // throws.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }

    /**
     * Overwrites the file at filePath with text, creating its immediate parent directory first.
     * Write failures are printed, not thrown.
     */
    public static void writeTextFile(String filePath, String text) {
        File file = new File(filePath);
        file.getParentFile().mkdir();
        FileWriter writer = null;
        try {
            writer = new FileWriter(filePath);
            BufferedWriter bufferedWriter = new BufferedWriter(writer);
            bufferedWriter.write(text);
            // Closing the BufferedWriter flushes the buffered text and also closes the FileWriter,
            // so the later close in finally has no further effect.
            bufferedWriter.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}
