/*
 * Shows the user's custom document labels in a list and lets the user add, rename and delete them,
 * keeping BizcardManager's store and an in-memory list in step. On creation an AsyncTask runs
 * loadData off the UI thread to read the labels and attach each label's document ids. freshUI then
 * fills labelList on the UI thread and switches between the list and the empty-state layout. The
 * adapter is built once over that same list object, so each later edit changes labelList in place
 * and calls notifyDataSetChanged instead of reloading. Adding and renaming go through a text-input
 * dialog, and deleting goes through a confirmation dialog.
 */
package com.fenvatia.aipim.d.activity;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenvatia.aipim.d.adapter.DocLabelAdapter;
import com.fenvatia.aipim.d.util.ToastUtil;
import com.fenvatia.aipim.d.views.LollipopDialogEditText;
import com.fenvatia.aipim.d.views.MyAlertDialog;
import com.fenvatia.aipim.d.views.MyDialog;
import com.fenvatia.aipim.d.views.MyProgressBarDialog;
import com.fenvatia.aipim.d.vo.DLabel;
import com.fenvatia.aipim.m.other.BizcardManager;
import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案自定义标签
 */
public class DocLabelActivity extends Activity implements View.OnClickListener, DocLabelAdapter.OnClickLabelListener {

    public static final String TAG = DocLabelActivity.class.getSimpleName();
    private ListView docLabelListView;
    private LinearLayout noLabelsLayout;
    /**
     * Backing list shared with DocLabelAdapter, which receives this exact instance, so it must be
     * changed in place (clear, addAll, add, remove) rather than reassigned, or the adapter would
     * keep showing the old list.
     */
    private List<DLabel> labelList = new ArrayList<DLabel>();
    private DocLabelAdapter docLabelAdapter;
    MyDialog reNameDialog = null;
    MyDialog addGroupDialog = null;
    private MyAlertDialog deleteDocDialog = null;
    private int labelId;
    /**
     * Shared by the add and rename flows: each flow replaces it with a new text-input dialog, and
     * that dialog's confirm handler dismisses whichever dialog is current through this field.
     */
    private LollipopDialogEditText dialog;
    /**
     * Created by the add and delete flows only when null and set back to null once dismissed, so
     * the next operation builds a fresh one and a second dialog is not stacked on top.
     */
    private LoadingDialog mLoadingDialog;
    private MyProgressBarDialog wtdialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_doc_label);

        // initView must run first, because initData leads to freshUI, which needs the list and
        // empty-state views looked up there.
        initView();
        initData();
    }

    public void initView() {
        findViewById(R.id.ll_doc_label_back_btn).setOnClickListener(this);
        findViewById(R.id.add_label_linearlayout).setOnClickListener(this);
        docLabelListView = (ListView) findViewById(R.id.lv_doc_label);
        noLabelsLayout = (LinearLayout) findViewById(R.id.ll_no_labels);
    }

    /**
     * If the caller passes no "labelId" extra, the value falls back to BizcardManager.DOC_LABEL_ALL.
     */
    private void initData() {
        // 从Intent中获取上个页面传递过来的labelId
        labelId = getIntent().getIntExtra("labelId", BizcardManager.DOC_LABEL_ALL);

        // 从数据库中获取数据并刷新UI
        getDataAndFreshUI();
    }

    /**
     * onPreExecute shows a progress dialog, doInBackground runs loadData, and onPostExecute hands
     * the result to freshUI on the UI thread, which also dismisses the dialog.
     */
    public void getDataAndFreshUI() {
        new AsyncTask<Void, Void, List<DLabel>>() {

            @Override
            protected void onPreExecute() {
                // Dismisses a dialog left by an earlier load before the reference is replaced, so
                // it is not left on screen with no handle to close it.
                if (wtdialog != null) {
                    wtdialog.dismiss();
                }

                wtdialog = new MyProgressBarDialog(DocLabelActivity.this,
                        DocLabelActivity.this.getResources().getString(R.string
                                .main_loading), true, false);
                wtdialog.setCanceledOnTouchOutside(false);
                wtdialog.show();
            }

            @Override
            protected List<DLabel> doInBackground(Void... params) {
                return loadData();
            }

            @Override
            protected void onPostExecute(List<DLabel> result) {
                freshUI(result);
            }
        }.execute();
    }

    /**
     * Runs on the AsyncTask worker thread and returns the list from BizcardManager with document
     * ids attached; a null or empty result is returned unchanged. The local labelList shadows the
     * field, so the field is untouched here.
     */
    public List<DLabel> loadData() {
        // 从数据库中查询标签数据
        final List<DLabel> labelList = BizcardManager.get(DocLabelActivity.this).getLabelsNotContainAll();

        if (labelList != null && labelList.size() > 0) {
            for (final DLabel dl : labelList) {
                // One query per label, so N labels cost N extra lookups; the ids are stored on the
                // DLabel itself.
                final List<Integer> docIdList = BizcardManager.get(DocLabelActivity.this).getDocIdsByLabelId(dl.getLabelId());
                dl.setDocIdList(docIdList);
            }

            return labelList;
        }

        return labelList;
    }

    /**
     * A non-empty result replaces the field's contents; a null or empty one leaves the field as it
     * was and only switches to the empty-state layout. The adapter is created on the first call
     * and only notified afterwards.
     */
    private void freshUI(List<DLabel> labelList) {
        // 移除Dialog
        if (wtdialog != null) {
            // Dismiss failures are swallowed so the list still refreshes.
            try {
                wtdialog.dismiss();
            } catch (Exception e) {
            }
        }

        // 刷新listView
        if (labelList != null && labelList.size() > 0) {
            // clear plus addAll keeps the same list instance the adapter was built with.
            this.labelList.clear();
            this.labelList.addAll(labelList);

            docLabelListView.setVisibility(View.VISIBLE);
            noLabelsLayout.setVisibility(View.GONE);
        } else {
            docLabelListView.setVisibility(View.GONE);
            noLabelsLayout.setVisibility(View.VISIBLE);
        }

        if (docLabelAdapter == null) {
            // Passes this activity as the OnClickLabelListener, so the adapter's rename and delete
            // actions call renameLabel and deleteLabel with a row position.
            docLabelAdapter = new DocLabelAdapter(DocLabelActivity.this, this.labelList, this);

            docLabelListView.setAdapter(docLabelAdapter);
        } else {
            docLabelAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_doc_label_back_btn:
                finish();
                break;
            case R.id.add_label_linearlayout:
                dialog = new LollipopDialogEditText(DocLabelActivity.this,
                        getResources().getString(R.string.more_label), "", "", true, true,
                        new LollipopDialogEditText.OnLollipopDialogEditTextClickListener() {

                            @Override
                            public void onConfrim(final String text) {
                                final String newName = text;
                                // Whitespace-only names are rejected; the return comes before the
                                // dismiss call below, so this code does not close the input
                                // dialog.
                                if ("".equals(newName.trim())) {
                                    ToastUtil.showLollipopToast(getResources().getString(R.string
                                            .label_blank), DocLabelActivity.this);
                                    return;
                                } else if (BizcardManager.get(DocLabelActivity.this).isDocLabelRename(newName)) {

                                    // When isDocLabelRename returns true for the entered name, the
                                    // label_repeat toast is shown and nothing is added.
                                    ToastUtil.showLollipopToast(getResources().getString(R.string
                                            .label_repeat), DocLabelActivity.this);
                                    return;
                                }

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                if (mLoadingDialog == null) {
                                    mLoadingDialog = new LoadingDialog(DocLabelActivity.this,
                                            getString(R.string.consumer_loading));
                                    mLoadingDialog.show();
                                }

                                // The worker thread immediately posts its body back with
                                // runOnUiThread, so the database insert, list change and view
                                // updates all run on the UI thread, in that order.
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        runOnUiThread(new Runnable() {

                                            @Override
                                            public void run() {
                                                if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                                    mLoadingDialog.dismiss();
                                                    mLoadingDialog = null;
                                                }

                                                // 添加数据到数据库
                                                final long labelId = BizcardManager.get(DocLabelActivity.this)
                                                        .addDocLabel(newName);

                                                // The row id returned by addDocLabel is narrowed to
                                                // int for the new DLabel; the local labelId above
                                                // shadows the field.
                                                labelList.add(new DLabel((int) labelId, newName));

                                                // After the add the list holds at least one entry,
                                                // so the list-view branch is the one taken.
                                                if (labelList != null && labelList.size() > 0) {
                                                    docLabelListView.setVisibility(View.VISIBLE);
                                                    noLabelsLayout.setVisibility(View.GONE);
                                                } else {
                                                    docLabelListView.setVisibility(View.GONE);
                                                    noLabelsLayout.setVisibility(View.VISIBLE);
                                                }
                                                // docLabelAdapter is built by the first freshUI
                                                // call, so this relies on the initial load having
                                                // finished.
                                                docLabelAdapter.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }).start();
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
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Passes every key straight to the default Activity handling, so Back finishes the screen
        // as usual.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void renameLabel(final int position) {
        // position indexes the same labelList the adapter displays; the DLabel object is kept so
        // the confirm handler updates that exact entry.
        final DLabel label = labelList.get(position);

        // The input is pre-filled with the label's current name.
        dialog = new LollipopDialogEditText(DocLabelActivity.this,
                getResources().getString(R.string.more_label), "", label.getLabelName(), true, true,
                new LollipopDialogEditText.OnLollipopDialogEditTextClickListener() {

                    @Override
                    public void onConfrim(final String text) {
                        final String newName = text;
                        if ("".equals(newName.trim())) {
                            ToastUtil.showLollipopToast(getResources().getString(R.string
                                            .label_blank),
                                    DocLabelActivity.this);
                            return;
                        } else if (BizcardManager.get(DocLabelActivity.this).isDocLabelRename(newName) &&
                                !newName.equals(label.getLabelName())) {

                            // A reported duplicate is rejected only when it differs from the
                            // label's own name: confirming "Work" unchanged on a label named
                            // "Work" passes the second test and simply writes the same name again.
                            ToastUtil.showLollipopToast(getResources().getString(R.string
                                            .label_repeat),
                                    DocLabelActivity.this);
                            return;
                        }

                        if (dialog != null) {
                            dialog.dismiss();
                        }

                        // The store is updated with a new DLabel carrying the old id and the new
                        // name, then the in-memory entry is renamed so the adapter shows the
                        // change without a reload.
                        BizcardManager.get(DocLabelActivity.this).updateDocLabel(new DLabel(label.getLabelId(),
                                newName));
                        label.setLabelName(newName);

                        docLabelAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onCancel() {
                    }

                }, false);

        dialog.show();
    }

    @Override
    public void deleteLabel(final int position) {
        // Captured before the dialog opens, so the later removal targets this object rather than
        // whatever sits at position by then.
        final DLabel label = labelList.get(position);
        deleteDocDialog = new MyAlertDialog(this, getResources().getString(R.string.d_dialog_del),
                getResources().getString(R.string.label_isdelete), true, true,
                new MyAlertDialog.OnMyAlertDialogClickListener() {
                    @Override
                    public void onConfrim() {
                        if (mLoadingDialog == null) {
                            mLoadingDialog = new LoadingDialog(DocLabelActivity.this,
                                    getString(R.string.consumer_loading));
                            mLoadingDialog.show();
                        }

                        // As in the add flow, the thread only posts back to the UI thread, where
                        // the delete, list removal, view switch and toast run.
                        new Thread(new Runnable() {

                            @Override
                            public void run() {
                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mLoadingDialog != null && mLoadingDialog.isShowing()) {
                                            mLoadingDialog.dismiss();
                                            mLoadingDialog = null;
                                        }

                                        // 在数据库中删除标签
                                        BizcardManager.get(DocLabelActivity.this).deleteDocLabelById(label);

                                        // Removes by object through List.remove(Object), which
                                        // matches with equals, consistent with the label captured
                                        // above.
                                        labelList.remove(label);

                                        if (labelList != null && labelList.size() > 0) {
                                            docLabelListView.setVisibility(View.VISIBLE);
                                            noLabelsLayout.setVisibility(View.GONE);
                                        } else {
                                            // Deleting the last label switches to the empty-state
                                            // layout.
                                            docLabelListView.setVisibility(View.GONE);
                                            noLabelsLayout.setVisibility(View.VISIBLE);
                                        }
                                        docLabelAdapter.notifyDataSetChanged();

                                        ToastUtil.showLollipopToast(getResources().getString(R.string.main_delete_success),
                                                DocLabelActivity.this);
                                    }
                                });
                            }
                        }).start();

                        // Runs right after the thread starts and does not wait for the posted
                        // delete.
                        deleteDocDialog.cancel();
                    }

                    @Override
                    public void onCancel() {
                    }
                });
        deleteDocDialog.show();
    }
}
