/*
 * Lets the user pick where to send something: a stored chat message is forwarded to a recent
 * session or contact, or, in share mode, a consumer's details are sent as a vCard. onCreate reads
 * the intent extras and calls loadData, which fills the shared mImMsg in the background and then
 * fills both lists. Each click handler sets the recipient, stores the message, updates its
 * session, pings the session handler, sends off the UI thread and finishes with a result code.
 * Typing in the search box swaps among three panels, and "create new chat" hands off to
 * SponsorGroupChatActivity, whose reply arrives in onActivityResult.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.ChatController;
import com.fenvatia.im.controller.ClusterExtension;
import com.fenvatia.im.controller.FriendInfo;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.controller.ImMsg;
import com.fenvatia.im.controller.Vcard;
import com.fenvatia.im.model.ChatRoomExtension;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.MainActivity;
import com.fenvatia.imdemo.adapter.ForwardingFriendsAdapter;
import com.fenvatia.imdemo.adapter.RecentSessionAdapter;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.controller.vo.Address;
import com.fenvatia.imdemo.controller.vo.ContactsData;
import com.fenvatia.imdemo.controller.vo.Email;
import com.fenvatia.imdemo.controller.vo.IM;
import com.fenvatia.imdemo.controller.vo.Organization;
import com.fenvatia.imdemo.controller.vo.Phone;
import com.fenvatia.imdemo.controller.vo.Session;
import com.fenvatia.imdemo.controller.vo.Website;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.Hex;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.util.StringUtil;
import com.fenvatia.imdemo.util.VCardController;
import com.fenvatia.imdemo.util.friendsearch.PinyinUtil;
import com.fenvatia.imdemo.view.ClearEditText;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Implements OnClickListener so onClick can handle both the back button and the "create new chat"
 * text.
 */
public class ForwardingActivity extends Activity implements View.OnClickListener {

    /**
     * Set as the result only after a successful forward in sendMessage; the vCard share paths
     * report success with 500 instead.
     */
    public static final int RESULT_FORWARDING_OK = 10;
    private ListView lvRecentChat;
    /**
     * Replaced on the UI thread once loadData's worker has queried the sessions.
     */
    private List<Session> listSessions = new ArrayList<Session>();
    /**
     * Exactly one of these three panels is visible at a time: the recent-chat panel, the
     * search-result panel or the no-result panel.
     */
    private LinearLayout llForwardingNormalView, llSearchReslutView, llNoResult;
    private ClearEditText etSearch;
    /**
     * True while the recent-chat panel shows; onBackPressed reads it to return from search before
     * leaving the activity.
     */
    private boolean isNormalView = true;
    private ListView lvSearchResult;
    /**
     * Holds the same list reference as MainActivity.friendsInfos and stays null until loadData's
     * worker assigns it; the search filters this list.
     */
    private List<FriendInfo> friendInfoList;
    private TextView tvCreateNewChat;
    /**
     * One message object shared across threads: the copy thread fills its content, then each
     * forward click sets its recipient and passes it to sendMessage.
     */
    private ImMsg mImMsg = new ImMsg();
    /**
     * Read from the "imMsgId" extra, 0 when absent, and passed on to SponsorGroupChatActivity in
     * forwarding mode.
     */
    private long imMsgId;
    /**
     * True selects share mode, where clicks send mConsumerToShare as a vCard instead of forwarding
     * mImMsg.
     */
    private boolean isFromConsumerMainActivity = false;
    private boolean isShareToYm = false;
    /**
     * The consumer read from the "data" extra; consumerToVcard uses it only in share mode.
     */
    private Consumer mConsumerToShare;
    /**
     * Used both as the request code for the forwarding screen and, in onActivityResult, as the
     * result code that closes this activity.
     */
    public static int REQUST_CODE_FORWARDING = 121;
    public static int REQUST_CODE_ADD_MEMBER = 1011;
    /**
     * The forwarding progress dialog; dismissForwardingDialog clears it to null, so a second
     * dismiss does nothing.
     */
    public LoadingDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((IMApplication) getApplication()).addActivity(this);
        setContentView(R.layout.activity_re_send);
        // Views are bound before loadData runs, because its UI-thread step sets adapters and
        // listeners on these ListViews.
        iniView();

        // The flags are read before loadData so the click listeners already see the right mode
        // when the lists become clickable.
        if (getIntent() != null) {
            isFromConsumerMainActivity = getIntent().getBooleanExtra("isFromConsumerMainActivity", false);
            mConsumerToShare = (Consumer) getIntent().getSerializableExtra("data");
            isShareToYm = getIntent().getBooleanExtra("isShareToYm", false);
        }

        loadData();
    }

    /**
     * Builds a vCard from the consumer's fields. Each multi-valued field is split on '#' and gives
     * one entry per piece. For example, cell phone "111#222", home tel "333" and tel "444" give
     * four Phone entries, all of type 1. An empty field still gives one entry with empty text,
     * because "".split("#") returns one empty string. Trailing separators give no entry, because
     * split drops trailing empty strings, so "a#" yields only "a".
     */
    private Vcard consumerToVcard(Consumer consumer) {
        ContactsData mContactsData = new ContactsData();
        mContactsData.name.fullName = consumer.getName();
        IM im = new IM();
        im.im = consumer.getIm();
        im.type = 6;
        mContactsData.im.add(im);

        String[] str_Organization = consumer.getCompany().split("#");
        for (String org : str_Organization) {
            Organization organization = new Organization();
            organization.name = org;
            organization.title = "";
            organization.type = 1;
            mContactsData.organization.add(organization);
        }

        String[] str_phone = consumer.getCellPhone().split("#");
        for (String phone2 : str_phone) {
            Phone phone = new Phone();
            phone.number = phone2;
            phone.type = 1;
            mContactsData.phone.add(phone);
        }

        String[] str_phonehome = consumer.getHomeTel().split("#");
        for (String phone_home : str_phonehome) {
            Phone phone = new Phone();
            phone.number = phone_home;
            phone.type = 1;
            mContactsData.phone.add(phone);
        }

        String[] str_phoneTel = consumer.getTel().split("#");
        for (String phone_tel : str_phoneTel) {
            Phone phone = new Phone();
            phone.number = phone_tel;
            phone.type = 1;
            mContactsData.phone.add(phone);
        }

        String[] str_website = consumer.getWebSite().split("#");
        for (String web : str_website) {
            Website website = new Website();
            website.website = web;
            mContactsData.website.add(website);
        }

        String[] str_mail = consumer.getEmail().split("#");
        for (String mail : str_mail) {
            Email email = new Email();
            email.email = mail;
            email.type = 1;
            mContactsData.email.add(email);
        }

        String[] str_add = consumer.getHomeAdd().split("#");
        for (String homeAdd : str_add) {
            Address addr = new Address();
            addr.address = homeAdd;
            addr.type = 1;
            mContactsData.address.add(addr);
        }

        // The ContactsData is serialized to vCard text, and the Vcard object wraps that string as
        // the message attachment.
        String vacardString = VCardController.makeVcardString(mContactsData, false);
        return new Vcard(vacardString);
    }

    /**
     * Starts two independent threads. One copies the stored message into mImMsg. The other fills
     * both lists and attaches their click listeners once the first thread has finished.
     */
    private void loadData() {
        // Re-reads the id from the intent here; the copy thread below looks the message up by its
        // string form.
        imMsgId = getIntent().getLongExtra("imMsgId", 0);
        final Thread copyThread = new Thread(new Runnable() {

            @Override
            public void run() {

                // Copies only the content fields into mImMsg. The date becomes the current time,
                // the message is marked as sent by this user and the status is reset to 0.
                // Recipient and group are left for the click handlers to set.
                ImMsg tempImMsg = CoreDBProvider.getInstance().queryMsg(String.valueOf(imMsgId));
                mImMsg.setAttachment(tempImMsg.getAttachment());
                mImMsg.setBody(tempImMsg.getBody());
                mImMsg.setClusterExtension(tempImMsg.getClusterExtension());
                mImMsg.setDate(System.currentTimeMillis());
                mImMsg.setMsgType(tempImMsg.getMsgType());
                mImMsg.setSend(true);
                mImMsg.setStatus(0);
            }
        });
        copyThread.start();
        // Reads the friend list and loads the sessions, then joins copyThread. The lists get
        // adapters and click listeners only after mImMsg has content, so a click cannot forward an
        // empty message. An interrupted join is ignored and setup continues.
        new Thread(new Runnable() {

            @Override
            public void run() {
                // 得到联系人数据
                friendInfoList = MainActivity.friendsInfos;

                // 最近聊天
                final List<Session> sessions = loadSessions();
                try {
                    copyThread.join();
                } catch (InterruptedException e) {
                }

                // Adapters and listeners have to be set on the UI thread, so the loaded lists are
                // handed over with runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        /*
                         * 最近聊天
                         */
                        listSessions = sessions;
                        lvRecentChat.setAdapter(new RecentSessionAdapter(ForwardingActivity.this, listSessions));
                        lvRecentChat.setOnItemClickListener(onRecentChatItemClickListener);

                        /*
                         * 搜索到的联系人信息
                         */
                        lvSearchResult.setAdapter(new ForwardingFriendsAdapter(ForwardingActivity.this, friendInfoList));
                        // The listener stays on the ListView when search later swaps in a new
                        // adapter; each click reads whichever adapter is current at that moment.
                        lvSearchResult.setOnItemClickListener(onContactItemClickListener);
                    }
                });
            }
        }).start();
    }

    /**
     * Safe to call repeatedly: sendMessage calls it both from its posted UI runnable and from its
     * finally block.
     */
    private void dismissForwardingDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Overwrites the dialog field, so dismissForwardingDialog only ever closes the most recently
     * shown dialog.
     */
    private void showForwardingDialog() {
        dialog = new LoadingDialog(ForwardingActivity.this, getResources().getString(R.string.wcreaet_group_activity_forwarding));
        dialog.show();
    }

    /**
     * The item is read from the adapter currently set, so positions match both the full list and
     * filtered search results. In share mode the contact is sent the vCard through shareContact as
     * a one-element list. Otherwise the message is forwarded to that user directly, with no group
     * id.
     */
    private AdapterView.OnItemClickListener onContactItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ForwardingFriendsAdapter adapter = (ForwardingFriendsAdapter) lvSearchResult.getAdapter();
            final FriendInfo friendInfo = (FriendInfo) adapter.getItem(position);
            if (isFromConsumerMainActivity) {
                shareContact(Arrays.asList(friendInfo));
                return;
            }

            showForwardingDialog();

            new Thread(new Runnable() {

                @Override
                public void run() {

                    mImMsg.setGroupid(null);
                    mImMsg.setUser(friendInfo.getUser());
                    mImMsg.setUserName(friendInfo.getName());
                    // The message is saved and its session updated before sending; sendMessage
                    // then writes the final status back with updateMsg.
                    CoreDBProvider.getInstance().addMsg(mImMsg);
                    CoreDBProvider.getInstance().updateOrCreateSession(mImMsg);
                    if (HandlerUnit.getSessionHandler() != null) {
                        HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
                    }
                    sendMessage(mImMsg, false);
                }
            }).start();
        }
    };

    /**
     * Handles a click on a recent session, either forwarding mImMsg to it or, in share mode,
     * sending the consumer vCard to it.
     */
    private AdapterView.OnItemClickListener onRecentChatItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            RecentSessionAdapter adapter = (RecentSessionAdapter) lvRecentChat.getAdapter();
            final Session session = (Session) adapter.getItem(position);

            if (!isFromConsumerMainActivity) {
                showForwardingDialog();

                new Thread(new Runnable() {

                    @Override
                    public void run() {

                        boolean isGroup = false;
                        // A session id without '@' is treated as a group id. For example, "1234"
                        // goes to the group path, while "alice@host" goes to a single user.
                        if (!session.getUser_id().contains("@")) {
                            mImMsg.setGroupid(session.getUser_id());
                            isGroup = true;
                        } else {
                            mImMsg.setGroupid(null);
                        }

                        mImMsg.setUser(session.getUser_id());
                        mImMsg.setUserName(session.getName());
                        CoreDBProvider.getInstance().addMsg(mImMsg);
                        CoreDBProvider.getInstance().updateOrCreateSession(mImMsg);
                        if (HandlerUnit.getSessionHandler() != null) {
                            HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
                        }
                        sendMessage(mImMsg, isGroup);
                    }
                }).start();
            } else {

                // A local dialog, separate from the dialog field, so dismissForwardingDialog does
                // not touch it.
                final LoadingDialog dialog = new LoadingDialog(ForwardingActivity.this, getString(R.string.sharing));
                dialog.show();

                final String body = ForwardingActivity.this.getString(R.string.type_vcard);
                // Body text and vCard are built on the UI thread before the worker starts, and the
                // final locals let the worker capture them.
                final Vcard attachment = consumerToVcard(mConsumerToShare);
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        boolean isGroup = false;
                        if (!session.getUser_id().contains("@")) {
                            mImMsg.setGroupid(session.getUser_id());
                            isGroup = true;
                        }

                        boolean shared = true;
                        if (isGroup) {
                            if (attachment != null) {

                                // A fresh ImMsg is built for the share, so the forwarded-message
                                // state in mImMsg is not sent here.
                                ImMsg imMsg = new ImMsg(null, session.getUser_id(), body, attachment, System.currentTimeMillis(),
                                        true, 0);

                                imMsg.setUserName(session.getName());
                                imMsg.setGroupid(session.getUser_id());

                                // The group message carries a ChatRoomExtension made from the
                                // stored enterprise id joined with "@" and IMManager.domain, the
                                // stored nickname and the session name.
                                imMsg.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil
                                        .getStringValue(SharedPreferenceUtil.KEY_ENTID) + "@" + IMManager.domain,
                                        SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME),
                                        session.getName()));
                                CoreDBProvider.getInstance().addMsg(imMsg);
                                CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
                                // Send failures are logged and reported by the toast below.
                                try {
                                    ChatController.getChatController().sendMessage(imMsg);
                                } catch (IMException e) {
                                    e.printStackTrace();
                                    shared = false;
                                }
                            }
                        } else {
                            ImMsg imMsg = new ImMsg(null, session.getUser_id(), body, attachment, System.currentTimeMillis(),
                                    true, 0);
                            imMsg.setUserName(session.getName());
                            imMsg.setUser(session.getUser_id());
                            CoreDBProvider.getInstance().addMsg(imMsg);
                            CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
                            try {
                                ChatController.getChatController().sendMessage(imMsg);
                            } catch (IMException e) {
                                e.printStackTrace();
                                shared = false;
                            }
                        }
                        // Copied into a final local so the UI runnable can capture the outcome.
                        final boolean success = shared;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (success) {
                                    // Result 500 is set only on success, but the activity finishes
                                    // and shows a toast in both cases.
                                    setResult(500);
                                }

                                if (HandlerUnit.getSessionHandler() != null) {
                                    HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
                                }
                                Toast.makeText(ForwardingActivity.this, success ? R.string.share_success : R.string.share_failed, Toast.LENGTH_SHORT).show();
                                ForwardingActivity.this.finish();
                            }
                        });
                    }
                }).start();
            }
        }
    };

    /**
     * Sends the consumer vCard to each friend in turn, building a new Vcard and ImMsg per friend.
     * Each message is stored, its session updated and the session list refreshed before it is
     * sent. Any exception stops the loop, and friends already handled keep their messages. On
     * failure the dialog is closed and the activity finished only in share mode; otherwise only
     * the toast appears.
     */
    private void shareContact(final List<FriendInfo> list) {
        final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.sharing));
        dialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    for (FriendInfo friend : list) {
                        String body = ForwardingActivity.this.getString(R.string.type_vcard);
                        Vcard attachment = consumerToVcard(mConsumerToShare);
                        ImMsg imMsg = new ImMsg(null, friend.getUser(), body, attachment, System.currentTimeMillis(), true, 0);
                        imMsg.setUserName(friend.getName());
                        imMsg.setUser(friend.getUser());
                        CoreDBProvider.getInstance().addMsg(imMsg);
                        CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
                        if (HandlerUnit.getSessionHandler() != null) {
                            HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
                        }

                        // Unlike the click handlers, any IMException here propagates to the catch
                        // below, so one failed send aborts the remaining recipients.
                        ChatController.getChatController().sendMessage(imMsg);
                    }

                    // Success is reported only after every friend in the list has been sent to.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            setResult(500);
                            Toast.makeText(ForwardingActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ForwardingActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                            if (isFromConsumerMainActivity) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                ForwardingActivity.this.finish();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends the consumer vCard to one session, using the same '@' test to tell a group from a
     * single user. Group messages get a ClusterExtension with the group id and "msg", not the
     * ChatRoomExtension used in the click handler. The recipient is set to the session id in both
     * cases.
     */
    private void shareContact(final Session session) {
        final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.sharing));
        dialog.show();

        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    boolean isGroup = false;
                    if (!session.getUser_id().contains("@")) {
                        isGroup = true;
                    }

                    String body = ForwardingActivity.this.getString(R.string.type_vcard);
                    Vcard attachment = consumerToVcard(mConsumerToShare);
                    ImMsg imMsg = new ImMsg(null, session.getUser_id(), body, attachment, System.currentTimeMillis(), true, 0);
                    if (isGroup) {
                        imMsg.setUserName(session.getName());
                        imMsg.setGroupid(session.getUser_id());
                        imMsg.setClusterExtension(new ClusterExtension(session.getUser_id(), "msg", ""));
                    } else {
                        imMsg.setUserName(session.getName());
                    }

                    imMsg.setUser(session.getUser_id());

                    CoreDBProvider.getInstance().addMsg(imMsg);
                    CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
                    if (HandlerUnit.getSessionHandler() != null) {
                        HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
                    }

                    // Any exception from storing or sending skips the success runnable and goes to
                    // the failure toast below.
                    ChatController.getChatController().sendMessage(imMsg);

                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            dialog.dismiss();
                            setResult(500);
                            Toast.makeText(ForwardingActivity.this, R.string.share_success, Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                } catch (Exception e) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(ForwardingActivity.this, R.string.share_failed, Toast.LENGTH_SHORT).show();
                            if (isFromConsumerMainActivity) {
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                ForwardingActivity.this.finish();
                            }
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * Sends an already stored message and records the outcome. Group sends look up the group
     * members and attach a ClusterExtension; direct sends go through the chat controller. Status
     * becomes 6 on success or 7 on any exception, and the finally block always writes that status
     * with updateMsg. The callers run it on a worker thread, so UI work is posted with
     * runOnUiThread.
     */
    public void sendMessage(final ImMsg msg, boolean isGroup) {
        try {
            /* 处理消息体 */
            Hex.encodeHexStr(msg.getBody().getBytes());

            /* 判断消息类型 */
            if (isGroup) {
                // Members are queried by the group id the caller set on the message, so setGroupid
                // must run before this call for group sends.
                List<FriendInfo> members = IMManager.getImManager().getGroupController().queryGroupMember(msg.getGroupid());
                /* 设置ClusterExtension */
                msg.setClusterExtension(new ClusterExtension(msg.getGroupid(), "msg", ""));
                IMManager.getImManager().getChatController().sendGroupMsg(msg, members);
            } else {
                IMManager.getImManager().getChatController().sendMessage(msg);
            }
            // Reached only if no exception was thrown, so status 6 always means the send call
            // returned normally.
            msg.setStatus(6);
            runOnUiThread(new Runnable() {
                public void run() {
                    dismissForwardingDialog();
                    Toast.makeText(ForwardingActivity.this,
                            ForwardingActivity.this.getResources().getString(R.string.resend_activity_forwarding_success),
                            Toast.LENGTH_SHORT).show();
                    // The calling screen receives RESULT_FORWARDING_OK and this activity closes
                    // after a successful forward.
                    ForwardingActivity.this.setResult(RESULT_FORWARDING_OK);
                    ForwardingActivity.this.finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the activity stays open, so the user can pick another destination; only a
            // toast is shown.
            msg.setStatus(7);
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(ForwardingActivity.this,
                            ForwardingActivity.this.getResources().getString(R.string.resend_activity_forwarding_failed),
                            Toast.LENGTH_SHORT).show();
                }
            });
        } finally {
            // Runs on the worker thread whatever the outcome, so the dialog is cleared even on
            // failure. The status update persists whichever of 6 or 7 was set above.
            dismissForwardingDialog();
            CoreDBProvider.getInstance().updateMsg(msg, false);
        }
    }

    /**
     * Binds the views, starts in the normal panel and attaches the search watcher and click
     * handlers.
     */
    private void iniView() {
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        lvRecentChat = (ListView) findViewById(R.id.lv_resend_recent_chat);

        etSearch = (ClearEditText) findViewById(R.id.et_resend_search);
        llForwardingNormalView = (LinearLayout) findViewById(R.id.ll_resend_normal_view);
        llSearchReslutView = (LinearLayout) findViewById(R.id.ll_resend_search_result_area);
        lvSearchResult = (ListView) findViewById(R.id.lv_search_result);
        llNoResult = (LinearLayout) findViewById(R.id.ll_no_result);
        tvCreateNewChat = (TextView) findViewById(R.id.tv_create_new_chat);

        llSearchReslutView.setVisibility(View.GONE);
        llForwardingNormalView.setVisibility(View.VISIBLE);
        llNoResult.setVisibility(View.GONE);
        etSearch.addTextChangedListener(mSearchTextWatcher);
        tvCreateNewChat.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // While search results or the no-result panel show, Back returns to the recent-chat panel
        // instead of leaving the activity.
        if (!isNormalView) {
            llSearchReslutView.setVisibility(View.GONE);
            llForwardingNormalView.setVisibility(View.VISIBLE);
            llNoResult.setVisibility(View.GONE);
            isNormalView = true;
        } else {
            super.onBackPressed();
        }
    }

    private TextWatcher mSearchTextWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the trimmed text from the field rather than from s, so input that is only
            // spaces counts as empty and shows the normal panel.
            String keyWord = etSearch.getText().toString().trim();
            if (keyWord.equals("")) {
                llSearchReslutView.setVisibility(View.GONE);
                llForwardingNormalView.setVisibility(View.VISIBLE);
                llNoResult.setVisibility(View.GONE);
                isNormalView = true;
            } else {
                // Any non-empty keyword leaves the normal view, so Back first clears the search
                // panel.
                List<FriendInfo> result = fuzzySearchFriendsByName(keyWord, friendInfoList);
                isNormalView = false;
                // An empty match list shows the no-result panel instead of an empty list.
                if (result.size() == 0) {
                    llSearchReslutView.setVisibility(View.GONE);
                    llForwardingNormalView.setVisibility(View.GONE);
                    llNoResult.setVisibility(View.VISIBLE);

                } else {
                    llSearchReslutView.setVisibility(View.VISIBLE);
                    llForwardingNormalView.setVisibility(View.GONE);
                    llNoResult.setVisibility(View.GONE);
                    // Each keystroke gets a new adapter over the filtered list; the click listener
                    // attached in loadData reads it at click time.
                    lvSearchResult.setAdapter(new ForwardingFriendsAdapter(ForwardingActivity.this, result));
                }
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Filters friends by name and keeps their order. A Chinese keyword is matched as a plain
     * substring of the name and returns at once. Any other keyword is lowercased and checked first
     * against the lowercased PinyinUtil.getEveryWordIndex of the name, then against
     * PinyinUtil.getPinyin of the name. Because the second check sits in the else branch, a friend
     * matching both is added only once.
     */
    private List<FriendInfo> fuzzySearchFriendsByName(String keyWord, List<FriendInfo> sources) {
        boolean isChinese = StringUtil.isChinese(keyWord);
        List<FriendInfo> result = new ArrayList<FriendInfo>();
        if (isChinese) {
            for (FriendInfo friendInf : sources) {
                if (friendInf.getName().contains(keyWord)) {
                    result.add(friendInf);
                }
            }
            return result;
        } else {
            keyWord = keyWord.toLowerCase();
        }

        for (FriendInfo friendInf : sources) {
            String sortKeyIndex = PinyinUtil.getEveryWordIndex(friendInf.getName());
            if (sortKeyIndex.toLowerCase().contains(keyWord)) {
                result.add(friendInf);
            } else {
                String sortKey = PinyinUtil.getPinyin(friendInf.getName());
                // The pinyin string is not lowercased here, so this check matches only if
                // getPinyin returns lowercase text.
                if (sortKey.contains(keyWord)) {
                    result.add(friendInf);
                }
            }
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.chatting_back_btn:
            finish();
            break;
        case R.id.tv_create_new_chat:

            // Forwarding mode passes the message id with OperTag "Forwarding". Share mode asks for
            // an "addMember" pick with isShareToYm set and an empty preselected list; its result
            // returns through REQUST_CODE_ADD_MEMBER.
            if (!isFromConsumerMainActivity) {
                Intent intent = new Intent(this, SponsorGroupChatActivity.class);
                intent.putExtra("OperTag", "Forwarding");
                intent.putExtra("imMsgId", imMsgId);
                startActivityForResult(intent, REQUST_CODE_FORWARDING);
            } else {
                Intent intent = new Intent(this, SponsorGroupChatActivity.class);
                intent.putExtra("OperTag", "addMember");
                intent.putExtra("isShareToYm", true);
                intent.putParcelableArrayListExtra("hasChoosed", new ArrayList<FriendInfo>());
                startActivityForResult(intent, REQUST_CODE_ADD_MEMBER);
            }

            break;

        default:
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Checks the result code, not the request code, so any child returning 121 closes this
        // activity. finish() does not return early, and the checks below still run.
        if (resultCode == REQUST_CODE_FORWARDING) {
            finish();
        }

        // Only the add-member request with result code 11011 carries a selection to share; a null
        // intent means nothing was chosen.
        if (requestCode == REQUST_CODE_ADD_MEMBER && resultCode == 11011) {
            if (data == null) {
                return;
            }

            // The flag comes from the result data and shadows the field of the same name.
            boolean isShareToYm = data.getBooleanExtra("isShareToYm", false);
            if (isShareToYm) {
                final ArrayList<FriendInfo> friendList = data.getParcelableArrayListExtra("data");
                final String groupId = data.getStringExtra("groupId");
                final String groupName = data.getStringExtra("groupName");

                final String body = ForwardingActivity.this.getString(R.string.type_vcard);
                final Vcard attachment = consumerToVcard(mConsumerToShare);

                final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.sharing));
                dialog.show();
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        // The group send and the friend sends below can both run for one result;
                        // any failed send marks the whole share failed, but every remaining
                        // recipient is still tried.
                        boolean shared = true;
                        // 群聊转发
                        if (groupId != null && !"".equals(groupId)) {

                            // consumerToVcard always returns a new Vcard, so this check passes
                            // whenever the group branch is taken.
                            if (attachment != null) {

                                ImMsg imMsg = new ImMsg(null, groupId, body, attachment, System.currentTimeMillis(), true,
                                        0);

                                imMsg.setUserName(groupName);
                                imMsg.setGroupid(groupId);
                                imMsg.setChatRoomExtension(new ChatRoomExtension(SharedPreferenceUtil
                                        .getStringValue(SharedPreferenceUtil.KEY_ENTID) + "@" + IMManager.domain,
                                        SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENT_NICKNAME),
                                        groupName));
                                CoreDBProvider.getInstance().addMsg(imMsg);
                                CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
                                try {
                                    ChatController.getChatController().sendMessage(imMsg);
                                } catch (IMException e) {
                                    e.printStackTrace();
                                    shared = false;
                                }
                            }
                        }

                        // 联系人转发
                        if (friendList != null && friendList.size() > 0) {
                            for (FriendInfo friend : friendList) {
                                ImMsg imMsg = new ImMsg(null, friend.getUser(), body, attachment, System.currentTimeMillis(),
                                        true, 0);
                                imMsg.setUserName(friend.getName());
                                imMsg.setUser(friend.getUser());
                                CoreDBProvider.getInstance().addMsg(imMsg);
                                CoreDBProvider.getInstance().updateOrCreateSession(imMsg);
                                try {
                                    ChatController.getChatController().sendMessage(imMsg);
                                } catch (IMException e) {
                                    e.printStackTrace();
                                    shared = false;
                                }
                            }
                        }

                        final boolean success = shared;
                        runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                dialog.dismiss();
                                if (success) {
                                    setResult(500);
                                }

                                if (HandlerUnit.getSessionHandler() != null) {
                                    HandlerUnit.getSessionHandler().obtainMessage(MainActivity.SESSION_REFRESH).sendToTarget();
                                }
                                Toast.makeText(ForwardingActivity.this, success ? R.string.share_success : R.string.share_failed, Toast.LENGTH_SHORT).show();
                                ForwardingActivity.this.finish();
                            }
                        });
                    }
                }).start();
            } else {
                // Without the share flag, the chosen friends are handed to shareContact, which
                // stops at the first failure.
                ArrayList<FriendInfo> result = data.getParcelableArrayListExtra("data");
                if (result == null) {
                    return;
                }
                shareContact(result);
            }
        }
        // The superclass is called last, after any share work has already started on its worker
        // thread.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Any exception from the session query yields an empty list, so the recent-chat list shows
     * empty rather than failing.
     */
    private List<Session> loadSessions() {
        List<Session> temp = new ArrayList<Session>();
        try {
            temp = CoreDBProvider.getInstance().querySessions();
        } catch (Exception e) {
        }
        return temp;
    }
}
