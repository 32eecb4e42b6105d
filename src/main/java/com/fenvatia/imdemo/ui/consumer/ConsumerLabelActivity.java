/*
 * Lists the user's labels from the local database and lets the user add, rename and delete them
 * through dialogs. The first load runs in an AsyncTask: it shows a progress dialog, reads the
 * labels and their linked record ids in the background, then refreshes the list on the UI thread.
 * Each edit checks the input and the network, shows a shared loading dialog, and calls
 * LabelController on a plain worker thread. It then applies the result to the database, the
 * in-memory list and the adapter through runOnUiThread. The adapter is built on the same list
 * object the activity changes, so every change is followed by notifyDataSetChanged.
 */
package com.fenvatia.imdemo.ui.consumer;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.fenvatia.aipim.d.control.LabelController;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.util.Utils;
import com.fenvatia.aipim.d.views.LollipopDialogEditText;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.adapter.ConsumerLabelAdapter;
import com.fenvatia.imdemo.database.CoreDBProvider;
import com.fenvatia.imdemo.util.HttpUtils;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Serves as the adapter's OnClickLabelListener, so list rows call renameLabel and deleteLabel here
 * with their position in labelList.
 */
public class ConsumerLabelActivity extends Activity implements View.OnClickListener, ConsumerLabelAdapter.OnClickLabelListener {

    public static final String TAG = ConsumerLabelActivity.class.getSimpleName();
    private static final int RESULT_CONSUMER_LABEL = 10;

    private ListView conLabelListView;
    /**
     * Backing list handed to conLabelAdapter; it is changed in place (clear, addAll, add, remove)
     * so the adapter keeps seeing the same object.
     */
    private List<DLabel> labelList = new ArrayList<>();
    private ConsumerLabelAdapter conLabelAdapter;
    /**
     * Progress dialog for the initial load; replaced on each getDataAndFreshUI call and dismissed
     * again in freshUI.
     */
    private MyProgressBarDialog wtdialog;
    /**
     * Text-entry dialog used by both the add and the rename flow; their confirm handlers close it
     * through this field before going to the network.
     */
    private LollipopDialogEditText dialog;
    private LinearLayout noLabelsLayout;
    MyDialog reNameDialog = null;
    MyDialog addGroupDialog = null;
    /**
     * Confirmation dialog for deleting a label; it is cancelled from its own confirm handler once
     * the delete worker starts.
     */
    private MyAlertDialog deleteDocDialog = null;
    /**
     * Loading dialog shared by add, rename and delete. Every dismissal also sets it back to null,
     * so the next operation creates and shows a new one; while an earlier one is still non-null, a
     * new operation neither creates nor shows another.
     */
    private LoadingDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_con_label);
        // initView must run before initData, because freshUI writes to conLabelListView and
        // noLabelsLayout.
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.ll_con_label_back_btn).setOnClickListener(this);
        findViewById(R.id.add_label_linearlayout).setOnClickListener(this);
        conLabelListView = (ListView) findViewById(R.id.lv_con_label);
        noLabelsLayout = (LinearLayout) findViewById(R.id.ll_no_labels);
    }

    private void initData() {
        getDataAndFreshUI();
    }

    /**
     * Any progress dialog left from an earlier call is dismissed before a new one is created, so
     * repeated calls leave only one on screen.
     */
    public void getDataAndFreshUI() {
        new AsyncTask<Void, Void, List<DLabel>>() {
            @Override
            protected void onPreExecute() {
                if (null != wtdialog) {
                    wtdialog.dismiss();
                }
                wtdialog = new MyProgressBarDialog(ConsumerLabelActivity.this,
                        getResources().getString(R.string.main_loading), true, false);
                wtdialog.setCanceledOnTouchOutside(false);
                wtdialog.show();
            }

            @Override
            protected List<DLabel> doInBackground(Void... params) {
                // Runs on a background thread, so loadData reads the database here but touches no
                // views.
                return loadData();
            }

            @Override
            protected void onPostExecute(List<DLabel> result) {
                // onPostExecute runs on the UI thread, which is where freshUI changes views and
                // the adapter.
                freshUI(result);
            }
        }.execute();
    }

    /**
     * For each label the provider returns, it queries the record ids linked to that label and
     * stores them on the DLabel. deleteLabel later walks these ids. A null or empty result is
     * returned unchanged.
     */
    public List<DLabel> loadData() {
        // This local variable hides the field, so the shared list is not touched from the
        // background thread.
        List<DLabel> labelList = CoreDBProvider.getInstance().getLabelsNotContainAll();
        if (null != labelList && labelList.size() > 0) {
            for (DLabel dl : labelList) {
                // The lookup uses the server label id, not the local row id.
                List<String> docIdList = CoreDBProvider.getInstance().queryBcrIdsById(dl.getServerLabelId());
                dl.setBcrIdList(docIdList);
            }
            return labelList;
        } else {
            return labelList;
        }
    }

    /**
     * Applies a load result. It closes the progress dialog, copies a non-empty result into the
     * shared list, and switches between the list and the empty-state view. It then creates the
     * adapter on the first call and notifies it on later ones.
     */
    private void freshUI(List<DLabel> labelList) {
        if(null != wtdialog) {
            // Any exception from dismiss is swallowed so the list still gets updated.
            try {
                wtdialog.dismiss();
            } catch (Exception e){

            }
        }
        // On a null or empty result the shared list keeps its old contents; only the views are
        // switched to the empty state.
        if (null != labelList && labelList.size() > 0) {
            // clear plus addAll keeps the same list object that the adapter was built on.
            this.labelList.clear();
            this.labelList.addAll(labelList);
            conLabelListView.setVisibility(View.VISIBLE);
            noLabelsLayout.setVisibility(View.GONE);
        } else {
            conLabelListView.setVisibility(View.GONE);
            noLabelsLayout.setVisibility(View.VISIBLE);
        }
        if (null == conLabelAdapter) {
            // The activity is passed twice, as the context and as the OnClickLabelListener for row
            // actions.
            conLabelAdapter = new ConsumerLabelAdapter(ConsumerLabelActivity.this, this.labelList, ConsumerLabelActivity.this);
            conLabelListView.setAdapter(conLabelAdapter);
        } else {
            conLabelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_con_label_back_btn:
                // The back button reports RESULT_OK to the caller before closing, the same as the
                // hardware back key in onKeyDown.
                setResult(Activity.RESULT_OK);
                finish();
                break;
            case R.id.add_label_linearlayout:
                // Opens an empty text dialog. On confirm, the name is checked for being blank,
                // then for a duplicate through BizcardManager, then for a mobile connection. The
                // first check that fails shows a toast and stops there.
                dialog = new LollipopDialogEditText(ConsumerLabelActivity.this,
                        getResources().getString(R.string.more_label), "",
                        "", true, true,
                        new LollipopDialogEditText.OnLollipopDialogEditTextClickListener() {

                            @Override
                            public void onConfrim(String text) {
                                final String newName = text;
                                // Only the exact empty string is rejected; a name of spaces passes
                                // this check.
                                if ("".equals(newName)) {
                                    ToastUtil.showLollipopToast(getResources().getString(R.string.label_blank), ConsumerLabelActivity.this);
                                } else {
                                    if (BizcardManager.get(ConsumerLabelActivity.this).isDocLabelRename(newName)) {
                                        ToastUtil.showLollipopToast(getResources().getString(R.string.label_repeat), ConsumerLabelActivity.this);
                                    } else {
                                        if (!Utils.isMobileConnected(ConsumerLabelActivity.this)) {
                                            ToastUtil.showLollipopToast(getString(R.string.main_No_network), ConsumerLabelActivity.this);
                                        } else {
                                            // The text dialog is closed only once every check has
                                            // passed, just before the network call.
                                            if (dialog != null) dialog.dismiss();
                                            if (mLoadingDialog == null) {
                                                mLoadingDialog = new LoadingDialog(ConsumerLabelActivity.this, getString(R.string.consumer_loading));
                                                mLoadingDialog.show();
                                            }
                                            // The controller call runs on a plain worker thread.
                                            // Every view and dialog change after it is posted back
                                            // with runOnUiThread.
                                            new Thread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    LabelController controller = LabelController.getInstance(getApplicationContext());
                                                    // addLabel returns the new server label id. The
                                                    // timeout callback only closes the loading dialog;
                                                    // the branch below still runs once addLabel returns.
                                                    String serverLabelId = controller.addLabel(newName, new HttpUtils.TimeOutCallBack() {
                                                        @Override
                                                        public void callBack() {
                                                            runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                                        mLoadingDialog.dismiss();
                                                                        mLoadingDialog = null;
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });

                                                    // An empty server id is taken as failure; any other
                                                    // value counts as success.
                                                    if (!"".equals(serverLabelId)) {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                                    mLoadingDialog.dismiss();
                                                                    mLoadingDialog = null;
                                                                }
                                                                // The local row is stored under the server id. The
                                                                // success toast appears only when addConLabel
                                                                // returns something other than -1.
                                                                long labelId = CoreDBProvider.getInstance().addConLabel(serverLabelId, newName);
                                                                if (labelId != -1) {
                                                                    Toast.makeText(getApplicationContext(), "添加成功", Toast.LENGTH_SHORT).show();
                                                                }
                                                                // The new label is appended in every success case,
                                                                // with the returned value cast to int as its local
                                                                // id, so it shows last without a reload.
                                                                labelList.add(new DLabel((int) labelId, serverLabelId, newName));
                                                                // Right after the add the list holds at least one
                                                                // entry, so this always takes the visible branch and
                                                                // hides the empty-state view.
                                                                if (null != labelList && labelList.size() > 0) {
                                                                    conLabelListView.setVisibility(View.VISIBLE);
                                                                    noLabelsLayout.setVisibility(View.GONE);
                                                                } else {
                                                                    conLabelListView.setVisibility(View.GONE);
                                                                    noLabelsLayout.setVisibility(View.VISIBLE);
                                                                }
                                                                conLabelAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    } else {
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                                    mLoadingDialog.dismiss();
                                                                    mLoadingDialog = null;
                                                                }
                                                                // On failure nothing is written to the database or
                                                                // the list; the user only sees the toast.
                                                                Toast.makeText(getApplicationContext(), getString(R.string.loading_underling_consumer_failed), Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }
                                                }
                                            }).start();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, false);
                dialog.show();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key reports the same RESULT_OK as the back button, then the superclass result
        // is returned.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void renameLabel(int position) {
        // Changes this DLabel object in place, so the adapter row showing it updates on the next
        // notifyDataSetChanged.
        final DLabel label = labelList.get(position);

        // The dialog is pre-filled with the label's current name.
        dialog = new LollipopDialogEditText(ConsumerLabelActivity.this, getResources().getString(R.string.more_label),
                "", label.getLabelName(), true, true,
                new LollipopDialogEditText.OnLollipopDialogEditTextClickListener() {

                    @Override
                    public void onConfrim(String text) {
                        final String newName = text;
                        if ("".equals(newName)) {
                            ToastUtil.showLollipopToast(getResources().getString(R.string.label_blank), ConsumerLabelActivity.this);
                        } else {
                            // The duplicate check is skipped when the name is unchanged. So
                            // confirming "Work" on a label already called "Work" goes on to the
                            // server update, even if isDocLabelRename reports that name as taken.
                            if (BizcardManager.get(ConsumerLabelActivity.this).isDocLabelRename(newName) && !newName.equals(label.getLabelName())) {
                                ToastUtil.showLollipopToast(getResources().getString(R.string.label_repeat), ConsumerLabelActivity.this);
                            } else {
                                if (!Utils.isMobileConnected(ConsumerLabelActivity.this)) {
                                    ToastUtil.showLollipopToast(getString(R.string.main_No_network), ConsumerLabelActivity.this);
                                } else {
                                    // The old name is kept so the failure branch can restore it.
                                    final String oldName = label.getLabelName();
                                    // The name is set before the request so updateLabel receives
                                    // the label with its new name; the row text changes only at
                                    // the next notifyDataSetChanged.
                                    label.setLabelName(newName);
                                    if (dialog != null) dialog.dismiss();
                                    if (mLoadingDialog == null) {
                                        mLoadingDialog = new LoadingDialog(ConsumerLabelActivity.this, getString(R.string.consumer_loading));
                                        mLoadingDialog.show();
                                    }
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            LabelController controller = LabelController.getInstance(getApplicationContext());
                                            // As in the add flow, the timeout callback only closes
                                            // the loading dialog; the result branch still runs
                                            // after updateLabel returns.
                                            boolean isSuccessUpd = controller.updateLabel(label, new HttpUtils.TimeOutCallBack() {
                                                @Override
                                                public void callBack() {
                                                    runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                                mLoadingDialog.dismiss();
                                                                mLoadingDialog = null;
                                                            }
                                                        }
                                                    });
                                                }
                                            });

                                            if (isSuccessUpd) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                            mLoadingDialog.dismiss();
                                                            mLoadingDialog = null;
                                                        }
                                                        // The database is updated only after the server
                                                        // succeeds, matched by server label id through a new
                                                        // DLabel that carries the new name.
                                                        CoreDBProvider.getInstance().updateConLabel(new DLabel(label.getServerLabelId(), newName));
                                                        conLabelAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                            }else {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // Restores the old name. On failure the database was
                                                        // never written, so only the in-memory label needs
                                                        // undoing.
                                                        label.setLabelName(oldName);
                                                        conLabelAdapter.notifyDataSetChanged();
                                                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                            mLoadingDialog.dismiss();
                                                            mLoadingDialog = null;
                                                        }
                                                        Toast.makeText(getApplicationContext(), getString(R.string.loading_underling_consumer_failed), Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        }
                                    }).start();
                                }
                            }

                        }
                    }

                    @Override
                    public void onCancel() {
                    }
                }, false);
        dialog.show();
    }

    @Override
    public void deleteLabel(int position) {
        // The DLabel is captured by reference, and the success branch later removes it by object
        // rather than by position.
        final DLabel label = labelList.get(position);
        // Asks for confirmation first. On confirm it deletes the label on the server, then clears
        // the local label and mapping rows and rewrites the label ids of every linked record.
        deleteDocDialog = new MyAlertDialog(ConsumerLabelActivity.this, getResources()
                .getString(R.string.d_dialog_del), getResources().getString(R.string.label_isdelete),
                true, true, new MyAlertDialog.OnMyAlertDialogClickListener() {

            @Override
            public void onConfrim() {
                // Without a mobile connection only a toast is shown; no worker is started.
                if (!Utils.isMobileConnected(ConsumerLabelActivity.this)) {
                    ToastUtil.showLollipopToast(getString(R.string.main_No_network), ConsumerLabelActivity.this);
                } else {
                    if (mLoadingDialog == null) {
                        mLoadingDialog = new LoadingDialog(ConsumerLabelActivity.this, getString(R.string.consumer_loading));
                        mLoadingDialog.show();
                    }
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            LabelController controller = LabelController.getInstance(getApplicationContext());
                            // The timeout callback only closes the loading dialog; the result
                            // branch below still runs once deleteLabel returns.
                            boolean isDeleteSuccess = controller.deleteLabel(label, new HttpUtils.TimeOutCallBack() {
                                @Override
                                public void callBack() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                mLoadingDialog.dismiss();
                                                mLoadingDialog = null;
                                            }
                                        }
                                    });
                                }
                            });

                            if (isDeleteSuccess) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                            mLoadingDialog.dismiss();
                                            mLoadingDialog = null;
                                        }
                                        String serverLabelId = label.getServerLabelId();
                                        // The label row goes first, then the label-to-record
                                        // mapping rows. Because of this order, the queryLabelsById
                                        // calls below no longer find this label.
                                        CoreDBProvider.getInstance().deleteConLabelById(serverLabelId);
                                        CoreDBProvider.getInstance().delLabelMapByLabelId(serverLabelId);
                                        // Each record id attached by loadData has its label ids
                                        // re-read from the mapping table and written back with
                                        // updateConsumerLabels.
                                        if (null != label.getDocIdList() && label.getDocIdList().size() > 0) {
                                            for (String bcrId : label.getBcrIdList()) {
                                                List<String> labeIds = CoreDBProvider.getInstance().queryLabelsById(bcrId);
                                                CoreDBProvider.getInstance().updateConsumerLabels(bcrId, labeIds);
                                            }
                                        }

                                        // The label is removed by object, so its place in the list
                                        // does not need to match the row that was tapped.
                                        labelList.remove(label);
                                        // The views are switched again because deleting the last
                                        // label leaves the list empty.
                                        if (null != labelList && labelList.size() > 0) {
                                            conLabelListView.setVisibility(View.VISIBLE);
                                            noLabelsLayout.setVisibility(View.GONE);
                                        } else {
                                            conLabelListView.setVisibility(View.GONE);
                                            noLabelsLayout.setVisibility(View.VISIBLE);
                                        }
                                        conLabelAdapter.notifyDataSetChanged();
                                        ToastUtil.showLollipopToast(getResources().getString(R.string.main_delete_success), ConsumerLabelActivity.this);
                                    }
                                });
                            }else {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                            mLoadingDialog.dismiss();
                                            mLoadingDialog = null;
                                        }
                                        Toast.makeText(getApplicationContext(), getString(R.string.loading_underling_consumer_failed), Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }
                        }
                    }).start();

                    // The confirmation dialog closes as soon as the worker starts, without waiting
                    // for the server result.
                    deleteDocDialog.cancel();
                }
            }

            @Override
            public void onCancel() {

            }
        });
        deleteDocDialog.show();
    }
}
