/*
 * Runs a chat with the shop's consultant: it loads the message list, polls it every ten seconds
 * while started, and sends the user's text under a stored name. onStart refills the input with any
 * text whose send failed, shows the spinner, loads the page at offset 0 and starts the timer;
 * onStop cancels that timer, so the two must stay paired. A send asks for a name through a dialog
 * when FlipcatModel has none, and a failed send keeps its text in FlipcatModel for the next
 * onStart. The first response creates the adapter, later ones are merged into it, and its download
 * callback fetches further pages by offset.
 */
package ru.ellenia.in.ui.fragments;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.androidquery.AQuery;
import com.evtato.android.commons.auth.Params;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import ru.ellenia.in.adapters.ConsultantMessageAdapter;
import ru.ellenia.in.net.consultant.consultant_messages.ConsultantMessagesReceiver;
import ru.ellenia.in.net.consultant.consultant_messages.ConsultantMessagesResponse;
import ru.ellenia.in.net.consultant.consultant_messages.ConsultantMessagesTask;
import ru.ellenia.in.net.consultant.consultant_send.ConsultantSendMessageReceiver;
import ru.ellenia.in.net.consultant.consultant_send.ConsultantSendMessageResponse;
import ru.ellenia.in.net.consultant.consultant_send.ConsultantSendMessageTask;
import ru.ellenia.in.ui.MainActivity;
import ru.lanvivan.vvvshop.R;
import ru.lanvivan.vvvshop.other.FlipcatModel;
import ru.lanvivan.vvvshop.other.FlipcatUtils;

public class ConsultantFragment extends BaseFragment {
    private AQuery aq;
    private MainActivity.BottomBarListener bottomBarListener;
    private Timer timer;
    private ConsultantMessageAdapter adapter;
    private SoundPool soundPool;
    private int newMessageSound;
    private View message;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
        // One stream at a time on the music stream; load returns the id that play uses later.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        newMessageSound = soundPool.load(activity, R.raw.hail_sms, 1);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_consultant, null);
        aq = new AQuery(v);
        aq.id(R.id.sendButton).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = aq.id(R.id.messageText).getText().toString();
                // Only a zero-length text is refused, so text made of spaces is still sent.
                if (message.isEmpty()) {
                    FlipcatUtils.showToastMsg(getSherlockActivity(), getResources().getString(R.string.enter_message));
                } else {
                    String name = FlipcatModel.getInstance().getName();
                    // Without a stored name the dialog collects one and sends the message itself
                    // after saving it.
                    if (name == null) {
                        showSetterNameDialog();
                    } else {
                        sendMessage(message);
                    }
                }
            }
        });
        message = aq.id(R.id.message).getView();
        return v;
    }

    /**
     * Shows a title-less dialog asking for the user's name; Save refuses an empty name, otherwise
     * stores it in FlipcatModel, sends and closes, while Cancel only closes.
     */
    private void showSetterNameDialog() {
        final Dialog dialog = new Dialog(getSherlockActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_enter_name);

        final EditText editName = (EditText) dialog.findViewById(R.id.dialog_txt_name);

        Button cancelButton = (Button) dialog.findViewById(R.id.btn_cancel);

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button saveButton = (Button) dialog.findViewById(R.id.btn_save);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editName.getText().toString().isEmpty()) {
                    FlipcatUtils.showToastMsg(getSherlockActivity(), getResources().getString(R.string.enter_name));
                } else {
                    FlipcatModel.getInstance().setName(editName.getText().toString());
                    // The text is read from the input again at this moment, not taken from the
                    // earlier click.
                    sendMessage(aq.id(R.id.messageText).getText().toString());
                    dialog.dismiss();
                }
            }
        });

        dialog.show();
    }

    /**
     * Shows the spinner and starts the send task; both callbacks hide the spinner, and the
     * keyboard is hidden right after the task is started, without waiting for the reply.
     */
    private void sendMessage(final String message) {
        aq.id(R.id.wait).visible();
        ConsultantSendMessageReceiver receiver = new ConsultantSendMessageReceiver(activity) {
            @Override
            public void onSuccess(ConsultantSendMessageResponse result) {
                super.onSuccess(result);
                // Clearing the stored failure keeps onStart from putting this text back into the
                // input.
                FlipcatModel.getInstance().setFailMessage(null);
                aq.id(R.id.messageText).text("");
                // Reloads the page at offset 0 and scrolls to the last row.
                updateMessages(true);
                aq.id(R.id.wait).gone();
            }

            @Override
            public void onFailure(String errorMessage) {
                super.onFailure(errorMessage);
                aq.id(R.id.wait).gone();
                // Kept so that the next onStart writes the unsent text back into the input field.
                FlipcatModel.getInstance().setFailMessage(message);
            }
        };
        ConsultantSendMessageTask task = new ConsultantSendMessageTask(activity, receiver);
        // Both click paths reach here only with a non-null name.
        task.fillJson(message, activity.getShopSid(), FlipcatModel.getInstance().getName());
        task.execute();

        hideKeyboard();
    }

    /**
     * The window token comes from the focused view, so nothing is hidden when no view has focus.
     */
    public void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSherlockActivity().
                getSystemService(Context.INPUT_METHOD_SERVICE);

        if (getSherlockActivity().getCurrentFocus() != null) {
            inputManager.hideSoftInputFromWindow(getSherlockActivity().
                            getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        String failMessage = FlipcatModel.getInstance().getFailMessage();
        if (failMessage != null) {
            // Restores text from a send that failed earlier.
            aq.id(R.id.messageText).text(failMessage);
        }
        activity.setSelectedTab(MainActivity.TAB_CONSULTANT);
        activity.updateActionBar(
                false, false, true, false, false, false, false, false, false, false, false);

        // start show waiting
        aq.id(R.id.wait).visible();
        // Scrolls to the bottom on this first load; the spinner shown above is hidden by the
        // response callbacks.
        updateMessages(true);
        // стартуем таймер обновления сообщений
        startTimer();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopTask();
        activity.removeBottomBarListener(bottomBarListener);
    }

    /**
     * TimerTask runs on the Timer's own background thread, so each tick posts to the UI thread
     * because updateMessages works with views. The first tick comes 10 s after start, then every
     * 10 s, always at offset 0 and without forced scrolling.
     */
    private void startTimer() {
        timer = new Timer();
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        updateMessages(false);
                    }
                });
            }
        };
        timer.schedule(timerTask, 10000L, 10000L);
    }

    /**
     * Requires a timer started since the last stop; a cancelled Timer cannot schedule again, which
     * is why startTimer makes a new one on each onStart.
     */
    private void stopTask() {
        timer.cancel();
        timer.purge();
        timer = null;
    }

    /**
     * Uses offset 0, the page requested by polling, sending and onStart.
     */
    private void updateMessages(final boolean needScrollBottom) {
        updateMessages(needScrollBottom, 0);
    }

    /**
     * Skips everything when the fragment is detached, and requests nothing unless the shop sid can
     * be read from the activity.
     */
    private void updateMessages(final boolean needScrollBottom, final int offset) {
        if (getSherlockActivity() != null) {
            ConsultantMessagesReceiver receiver = new ConsultantMessagesReceiver(getSherlockActivity()) {
                @Override
                public void onSuccess(ConsultantMessagesResponse result) {
                    super.onSuccess(result);
                    // A reply may arrive after the view is destroyed; it is then ignored.
                    if (getView() != null) {
                        // The adapter is made once from the first reply; its needDownload callback
                        // asks for the page starting at the adapter's real count, e.g. offset 20
                        // when 20 messages are held, with scrolling on.
                        if (adapter == null) {
                            adapter = new ConsultantMessageAdapter(
                                    getSherlockActivity(), Arrays.asList(result.getMessages()),
                                    result.getTotal_messages(),
                                    new ConsultantMessageAdapter.DownloadMessagesListener() {
                                        @Override
                                        public void needDownload() {
                                            updateMessages(true, adapter.getRealCount());
                                        }
                                    });
                        } else {
                            boolean isReceiveNewMessage = adapter.setMessages(Arrays.asList(result.getMessages()), result.getTotal_messages());
                            adapter.notifyDataSetChanged();
                            // Sound and the jump to the last row happen only when an offset-0
                            // reply brings new messages, so pages loaded through needDownload stay
                            // silent.
                            if (offset == 0 && isReceiveNewMessage) {
                                //проигрываем звук
                                soundPool.play(newMessageSound, 1, 1, 0, 0, 1);
                                aq.id(R.id.listView).getListView().setSelection(adapter.getCount() - 1);
                            }
                        }
                        // Attaches the adapter once, when the list has none yet.
                        if (aq.id(R.id.listView).getListView().getAdapter() == null)
                            aq.id(R.id.listView).adapter(adapter);

                        // Selects row count-1-offset: with 40 rows after loading offset 20, row 19
                        // is selected; with offset 0 it is the last row.
                        if (needScrollBottom)
                            aq.id(R.id.listView).getListView().setSelection(adapter.getCount() - 1 - offset);
                        // stop showing waiting
                        aq.id(R.id.wait).gone();
                    }
                }

                @Override
                public void onFailure(String message) {
                    // With the view gone, both the spinner update and the default failure handling
                    // are skipped.
                    if (getView() != null) {
                        aq.id(R.id.wait).gone();
                        super.onFailure(message);
                    }
                }
            };
            if (activity != null && activity.getShopResponse() != null && activity.getShopResponse().getInfo() != null && activity.getShopResponse().getInfo().getSid() != null) {
                ConsultantMessagesTask task = new ConsultantMessagesTask(getSherlockActivity(), receiver, R.string.loading, activity.getShopResponse().getInfo().getSid(), offset);
                task.execute();
            }
        }
    }
}
