/*
 * Builds the rows of an order form from an array of order templates, one row per template,
 * choosing a layout and an input holder from the template's type string. Each holder fills its
 * widgets from the value the shared ParamHandler already holds for the template id, then writes
 * each user change back through handleParam, so the handler, not the views, keeps the form's
 * state. Text rows report strings, date and time pickers report formatted strings, list and price
 * spinners report the chosen option object, and the points row reports the string returned by the
 * points screen; clearing a field reports null. Spinners use the nested hint adapter, whose last
 * item is the template title shown as a placeholder rather than a choice.
 */
package ru.ellenia.in.adapters;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import org.jetbrains.annotations.Nullable;

import ru.ellenia.in.net.shop.ShopResponse;
import ru.ellenia.in.ui.BasketActivity;
import ru.ellenia.in.ui.fragments.InfoFragment;
import ru.ellenia.in.ui.fragments.PointsFragment;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class InfoAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    /**
     * Templates shown in array order; a null array is treated as an empty form by getCount.
     */
    private ShopResponse.ShopInfo.OrderTemplate[] templates;
    /**
     * Shared store of field values keyed by template id; holders read their starting value from it
     * and report changes to it.
     */
    private InfoFragment.ParamHandler handler;
    /**
     * Serves as the context for inflating rows, opening picker dialogs and getting system
     * services, and supplies the points screen and price formatting.
     */
    private BasketActivity activity;

    /**
     * Custom ArrayAdapter that allows to display a hint text for the list of options.
     * The hint is passed as the last item and is not counted as a real option.
     * <br>
     * Make sure you take <b>into account the additional hint item</b> when setting selection.
     * Eg. there are 3 real (visible) options: A, B and C. We add a "Select me" hint as the last item.
     * Then, to place B initially, you should use: spinner.setSelection(1).
     * <br>
     * In order to prevent the hint item from being selectable by the user, be sure to use the
     * onItemSelectedListener.
     */
    public class SpinnerArrayAdapter extends ArrayAdapter<String> {

        private LayoutInflater inflater;

        public SpinnerArrayAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return super.getCount() - 1; // Don't display last item. It is used as hint.
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled row views carry their ViewHolder in the tag, so findViewById runs only when
            // a row is first inflated.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.spinner_multiline_item, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                convertView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();

            // getCount is one less than the array length, so this position is the hint slot: with
            // options A, B, C plus a hint, getCount is 3 and position 3 shows the title as grey
            // hint text over empty text.
            if (position == getCount()) {
                holder.nameTextView.setText("");
                holder.nameTextView.setHint(getItem(getCount())); // Hint to be displayed
            } else {
                holder.nameTextView.setText(getItem(position));
            }

            return convertView;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Drop-down rows use a different layout and always show the item text; because
            // getCount hides the last item, the hint never appears in the open list.
            return getViewInternal(position, convertView, parent, true);
        }

        private View getViewInternal(int position, View convertView, ViewGroup parent, boolean fromDropDown) {

            if (convertView == null) {
                convertView = inflater.inflate(R.layout.common_domainreferencemodel_spinner_item, null);

                ViewHolder viewHolder = new ViewHolder();
                viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
                convertView.setTag(viewHolder);
            }

            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.nameTextView.setText(getItem(position));

            return convertView;
        }

        class ViewHolder {

            public TextView nameTextView;
        }
    }

    /**
     * Only stores references; rows are built when getView asks for them.
     */
    public InfoAdapter(BasketActivity activity, ShopResponse.ShopInfo.OrderTemplate[] templates, InfoFragment.ParamHandler handler) {
        this.activity = activity;
        this.templates = templates;
        this.mInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.handler = handler;
    }


    @Override
    public int getCount() {
        return templates != null ? templates.length : 0;
    }

    @Override
    public Object getItem(int i) {
        return templates[i];
    }

    @Override
    public long getItemId(int i) {
        // Row ids come from the template ids rather than from positions.
        return templates[i].getId();
    }

    @Nullable
    @Override
    public View getView(final int i, View view, final ViewGroup viewGroup) {
        View view_l;
        ShopResponse.ShopInfo.OrderTemplate template = templates[i];
        if ("text".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_text, null);
            TextHolder th = new TextHolder(handler);
            th.init(view_l, template);
        } else if ("number".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_text, null);
            TextHolder th = new PhoneHolder(handler);
            th.init(view_l, template);
        } else if ("email".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_text, null);
            TextHolder th = new EmailHolder(handler);
            th.init(view_l, template);
        } else if ("delimiter".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_delimiter, null);
        } else if ("date".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_date, null);
            DateHolder th = new DateHolder(handler);
            th.init(view_l, template);
        } else if ("time".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_time, null);
            TimeHolder th = new TimeHolder(handler);
            th.init(view_l, template);
        } else if ("list".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_list, null);
            ListHolder th = new ListHolder(handler);
            th.init(view_l, template);
        } else if ("price".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_list, null);
            PriceHolder th = new PriceHolder(handler);
            th.init(view_l, template);
        } else if ("promo_code".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_text, null);
            TextHolder th = new TextHolder(handler);
            th.init(view_l, template);
        } else if ("apoints".equals(template.getType())) {
            view_l = mInflater.inflate(R.layout.order_template_button, null);
            ButtonHolder th = new ButtonHolder(handler);
            th.init(view_l, template);
        } else {
            TextView textView = new TextView(activity);
            view_l = textView;
            textView.setText(template.getTitle());
        }

        return view_l;
    }

    /**
     * Shared setup for every input row: it shows the required marker, and INVISIBLE rather than
     * GONE keeps the marker's space so required and optional rows line up.
     */
    private class BaseHolder {
        protected final InfoFragment.ParamHandler handler;

        private BaseHolder(InfoFragment.ParamHandler handler) {
            this.handler = handler;
        }

        public void init(View view, ShopResponse.ShopInfo.OrderTemplate template) {
            view.findViewById(R.id.required).setVisibility(template.isRequired() ? View.VISIBLE : View.INVISIBLE);
        }
    }

    private class TextHolder extends BaseHolder {
        protected EditText text;

        private TextHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            text = (EditText) view.findViewById(R.id.editText);
            text.setHint(template.getTitle());
            // Text rows expect a String here; the stored value is set before the watcher is
            // attached, so restoring it does not report back to the handler.
            String value = (String) handler.getValue(template.getId());
            if (value != null) {
                text.setText(value);
            }

            text.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // A newline from the keyboard or a paste ends editing: the keyboard is hidden,
                    // focus is cleared, and the text is rewritten without newlines, which runs
                    // this watcher again with the stripped text.
                    if (s.toString().indexOf("\n") != -1) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        text.clearFocus();
                        text.setText(s.toString().replace("\n",""));
                    }
                    String value = s.toString();
                    // Empty text is reported as null, matching how the other rows report a cleared
                    // field.
                    value = value.isEmpty() ? null : value;
                    handler.handleParam(template.getId(), value);
                }
            });
            text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only an action that carries an Enter key event closes the keyboard here;
                    // other editor actions return false and keep their default handling.
                    if (event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(text.getWindowToken(), 0);
                        text.clearFocus();
                        handled = true;
                    }
                    return handled;
                }
            });
        }
    }

    private class EmailHolder extends TextHolder {
        private EmailHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            // Applied after the shared text setup, so the email keyboard replaces the input type
            // the text layout declares.
            text.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
    }

    private class PhoneHolder extends TextHolder {
        private PhoneHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            // Used for the number type: values are typed on the phone keypad and still reported as
            // strings.
            text.setInputType(InputType.TYPE_CLASS_PHONE);
        }
    }

    /**
     * Date row: tapping the label opens a DatePickerDialog seeded with the last known date, and
     * the clear icon empties the field.
     */
    private class DateHolder extends BaseHolder {
        protected TextView tv_date;
        /**
         * Handles both real picks and the clear icon, which calls it directly with -1 for year,
         * month and day as a sentinel.
         */
        DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker arg0, int year, int month,
                                  int day) {
                // Clearing resets the picker seed to today, reports null to the handler, empties
                // the label so its hint shows, and hides the clear icon.
                if (year == -1 && month == -1 && day == -1) {
                    final Calendar c = Calendar.getInstance();
                    myYear = c.get(Calendar.YEAR);
                    myMonth = c.get(Calendar.MONTH);
                    myDay = c.get(Calendar.DAY_OF_MONTH);
                    handler.handleParam(template.getId(), null);
                    tv_date.setText("");
                    clearImageView.setVisibility(View.GONE);
                } else {
                    myYear = year;
                    myMonth = month;
                    myDay = day;
                    // Month is zero-based as in Calendar, so picking 5 March arrives as month 2;
                    // the handler gets the date in the short date format, and the label shows the
                    // title followed by the same string.
                    GregorianCalendar calendar = new GregorianCalendar(year, month, day);
                    handler.handleParam(template.getId(), FlipcatUtils.createDateString(calendar.getTime(), FlipcatUtils.ShortDateFormat));
                    tv_date.setText(template.getTitle() + " " + FlipcatUtils.createDateString(calendar.getTime(), FlipcatUtils.ShortDateFormat));
                    clearImageView.setVisibility(View.VISIBLE);
                }
            }


        };
        /**
         * Kept for the callback, which runs after init and needs the template id and title.
         */
        ShopResponse.ShopInfo.OrderTemplate template;
        /**
         * Seed for the next picker dialog: today's date until a value is chosen or restored.
         */
        int myYear;
        int myMonth;
        int myDay;
        private ImageView clearImageView;

        private DateHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            this.template = template;
            tv_date = (TextView) view.findViewById(R.id.tv_date);
            final Calendar c = Calendar.getInstance();
            myYear = c.get(Calendar.YEAR);
            myMonth = c.get(Calendar.MONTH);
            myDay = c.get(Calendar.DAY_OF_MONTH);
            tv_date.setHint(template.getTitle());
            clearImageView = (ImageView) view.findViewById(R.id.clearImageView);
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myCallBack.onDateSet(null, -1, -1, -1);
                }
            });
            // Hidden until the row has a date; a restored value below shows it again.
            clearImageView.setVisibility(View.GONE);
            String value = (String) handler.getValue(template.getId());
            if (value != null) {
                // The stored string is parsed with the same short format it was written in; if
                // parsing fails, the row stays empty and the seed stays at today.
                SimpleDateFormat sdf = new SimpleDateFormat(FlipcatUtils.ShortDateFormat);
                try {
                    Date date = sdf.parse(value);
                    long millis = date.getTime();
                    c.setTimeInMillis(millis);
                    myYear = c.get(Calendar.YEAR);
                    myMonth = c.get(Calendar.MONTH);
                    myDay = c.get(Calendar.DAY_OF_MONTH);
                    tv_date.setText(template.getTitle() + " " + value);
                    clearImageView.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            tv_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    DatePickerDialog tpd = new DatePickerDialog(activity,
                            myCallBack, myYear, myMonth, myDay);
                    tpd.show();
                }
            });
        }
    }

    /**
     * Time row: same flow as the date row, with a 24-hour TimePickerDialog and the short time
     * format.
     */
    private class TimeHolder extends BaseHolder {
        ShopResponse.ShopInfo.OrderTemplate template;
        /**
         * Picker seed, replaced by the current time in init and by each chosen time.
         */
        int myHour = 0;
        int myMinute = 0;
        TimePickerDialog.OnTimeSetListener myCallBack = new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hour, int minute) {
                // The clear icon passes -1 for hour and minute; this resets the seed to now,
                // reports null and empties the label.
                if (hour == -1 && minute == -1) {
                    final Calendar c = Calendar.getInstance();
                    myHour = c.get(Calendar.HOUR_OF_DAY);
                    myMinute = c.get(Calendar.MINUTE);
                    handler.handleParam(template.getId(), null);
                    tv_time.setText("");
                    clearImageView.setVisibility(View.GONE);
                } else {
                    clearImageView.setVisibility(View.VISIBLE);
                    myHour = hour;
                    myMinute = minute;
                    // Only hour and minute are used; the date fields are zero because only the
                    // time pattern is formatted, so a pick of 9:05 yields the title plus the
                    // formatted 9:05 on the label and the same string in the handler.
                    GregorianCalendar calendar = new GregorianCalendar(0, 0, 0, hour, minute);
                    tv_time.setText(template.getTitle() + " " + FlipcatUtils.createDateString(calendar.getTime(),
                            FlipcatUtils.ShortTimeFormat));
                    handler.handleParam(template.getId(), FlipcatUtils.createDateString(calendar.getTime(),
                            FlipcatUtils.ShortTimeFormat));
                }
            }

        };
        protected TextView tv_time;
        private ImageView clearImageView;

        private TimeHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            this.template = template;
            tv_time = (TextView) view.findViewById(R.id.tv_time);
            final Calendar c = Calendar.getInstance();
            myHour = c.get(Calendar.HOUR_OF_DAY);
            myMinute = c.get(Calendar.MINUTE);
            tv_time.setHint(template.getTitle());
            clearImageView = (ImageView) view.findViewById(R.id.clearImageView);
            clearImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myCallBack.onTimeSet(null, -1, -1);
                }
            });
            clearImageView.setVisibility(View.GONE);
            String value = (String) handler.getValue(template.getId());
            if (value != null) {
                // Restores the seed and label from the stored string, parsed with the short time
                // format it was written in; a parse failure leaves the row empty.
                SimpleDateFormat sdf = new SimpleDateFormat(FlipcatUtils.ShortTimeFormat);
                try {
                    Date date = sdf.parse(value);
                    long millis = date.getTime();
                    c.setTimeInMillis(millis);
                    myHour = c.get(Calendar.HOUR_OF_DAY);
                    myMinute = c.get(Calendar.MINUTE);
                    tv_time.setText(template.getTitle() + " " + value);
                    clearImageView.setVisibility(View.VISIBLE);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            tv_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The final true selects the 24-hour picker.
                    TimePickerDialog tpd = new TimePickerDialog(activity,
                            myCallBack, myHour, myMinute, true);
                    tpd.show();
                }
            });
        }
    }


    /**
     * List row: a spinner of the template's options in sort order, with the template title as the
     * trailing hint item.
     */
    private class ListHolder extends BaseHolder {
        private Spinner spinner;

        private ListHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            spinner = (Spinner) view.findViewById(R.id.spinner);
            final ShopResponse.ShopInfo.OrderTemplateParam params[] = template.getParams();
            // Sorts the returned array in place by sort number, so spinner positions and the
            // params indices used in the listener refer to the same options.
            Arrays.sort(params, new Comparator<ShopResponse.ShopInfo.OrderTemplateParam>() {
                @Override
                public int compare(ShopResponse.ShopInfo.OrderTemplateParam orderTemplateParam, ShopResponse.ShopInfo.OrderTemplateParam orderTemplateParam2) {
                    return new Integer(orderTemplateParam.getSort()).compareTo(new Integer(orderTemplateParam2.getSort()));
                }
            });
            int i = 0;
            // One extra slot holds the title as the hint: with 3 options, values has length 4 and
            // the hint sits at index 3.
            final String[] values = new String[params.length + 1];
            // For list rows the handler stores the chosen option object, not a string.
            ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) handler.getValue(template.getId());
            for (; i < params.length; i++) {
                values[i] = params[i].getName();
            }
            values[i] = template.getTitle();
            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(view.getContext(),
                    R.layout.spinner_multiline_item,
                    values);
            adapter.setDropDownViewResource(R.layout.spinner_multiline_item);
            spinner.setAdapter(adapter);
            if (param != null) {
                // Maps the stored option back to a row through its sort number, which requires
                // sort numbers to start at 1 and follow row order: sort 2 selects row 1.
                spinner.setSelection(param.getSort() - 1);
            } else {
                // With no stored option, i equals params.length, the hint index, so the spinner
                // shows the title instead of preselecting an option.
                spinner.setSelection(i);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The spinner also delivers its initial selection here, so the hint position
                    // reports null and a restored option is reported again; any real option
                    // reports the sorted param at that position.
                    if (position != values.length - 1) {
                        handler.handleParam(template.getId(), params[position]);
                    } else {
                        handler.handleParam(template.getId(), null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    // Losing the selection counts as a cleared field.
                    handler.handleParam(template.getId(), null);
                }
            });
        }
    }

    /**
     * Points row: tapping anywhere on the row opens the points screen, and the chosen amount is
     * shown through the hint text.
     */
    private class ButtonHolder extends BaseHolder {
        protected TextView text;

        private ButtonHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            text = (TextView) view.findViewById(R.id.textViewVerApp);
            // Default prompt, replaced by the formatted amount when the handler already holds
            // points for this template.
            text.setHint(activity.getString(R.string.points_hint));
            String value = (String) handler.getValue(template.getId());
            if (value != null) {
                text.setHint(activity.getString(R.string.points_format, value));
            }
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs when the points screen returns; a null amount restores the
                    // prompt, and the amount or null is always passed to the handler.
                    activity.showPointsFragment(new PointsFragment.PointsListener() {
                        @Override
                        public void usePoints(String points) {
                            if (points != null) {
                                text.setHint(activity.getString(R.string.points_format, points));
                            } else {
                                text.setHint(activity.getString(R.string.points_hint));
                            }
                            handler.handleParam(template.getId(), points);
                        }
                    });
                }
            });
        }
    }


    /**
     * Price row: the same spinner mechanics as the list row, but each label also shows the
     * option's price.
     */
    private class PriceHolder extends BaseHolder {
        private Spinner spinner;

        private PriceHolder(InfoFragment.ParamHandler handler) {
            super(handler);
        }

        @Override
        public void init(View view, final ShopResponse.ShopInfo.OrderTemplate template) {
            super.init(view, template);
            spinner = (Spinner) view.findViewById(R.id.spinner);
            final ShopResponse.ShopInfo.OrderTemplateParam params[] = template.getParams();
            Arrays.sort(params, new Comparator<ShopResponse.ShopInfo.OrderTemplateParam>() {
                @Override
                public int compare(ShopResponse.ShopInfo.OrderTemplateParam orderTemplateParam, ShopResponse.ShopInfo.OrderTemplateParam orderTemplateParam2) {
                    return new Integer(orderTemplateParam.getSort()).compareTo(new Integer(orderTemplateParam2.getSort()));
                }
            });
            int i = 0;
            final String[] values = new String[params.length + 1];
            for (; i < params.length; i++) {
                // Each label is the option name, a space, and the activity's formatted price for
                // the option's value.
                values[i] = params[i].getName() + " " + activity.getPriceString(params[i].getValue());
            }
            values[i] = template.getTitle();
            SpinnerArrayAdapter adapter = new SpinnerArrayAdapter(view.getContext(),
                    R.layout.spinner_multiline_item,
                    values);
            adapter.setDropDownViewResource(R.layout.spinner_multiline_item);
            spinner.setAdapter(adapter);
            // The handler stores the chosen option object, read here only to pick the starting
            // row.
            ShopResponse.ShopInfo.OrderTemplateParam param = (ShopResponse.ShopInfo.OrderTemplateParam) handler.getValue(template.getId());
            if (param != null) {
                // Uses the same 1-based sort mapping as the list row: sort 1 selects row 0.
                spinner.setSelection(param.getSort() - 1);
            } else {
                // No stored option: i equals params.length, so the title hint is shown.
                spinner.setSelection(i);
            }
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                    // The hint position reports null, and any other position reports the sorted
                    // option at that index.
                    if (position != values.length - 1) {
                        handler.handleParam(template.getId(), params[position]);
                    } else {
                        handler.handleParam(template.getId(), null);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                    handler.handleParam(template.getId(), null);
                }
            });
        }
    }
}
