/*
 * Lets the user set a new password: it checks the two entries locally, then posts the change to a
 * server as an XML body built from a verification map. On success it stops the core service, logs
 * out of the IM session, clears the stored password and returns to the login screen. Clicks go
 * through onClick, where the confirm button runs isValid and then updatePsw. updatePsw makes the
 * network call on a worker thread and comes back to the UI thread for dialogs and toasts. A second
 * worker thread then runs the logout steps before the UI thread starts the login activity,
 * broadcasts a logout status and finishes this screen.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.aipim.d.http.XMLFunctions;
import com.fenvatia.aipim.m.other.StringUtil;
import com.fenvatia.entcc.R;
import com.fenvatia.im.controller.IMException;
import com.fenvatia.im.controller.IMManager;
import com.fenvatia.im.model.GroupApi;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.approve.ApproveManager;
import com.fenvatia.imdemo.controller.consumer.Controller;
import com.fenvatia.imdemo.service.CoreService;
import com.fenvatia.imdemo.util.HandlerUnit;
import com.fenvatia.imdemo.util.SharedPreferenceUtil;
import com.fenvatia.imdemo.view.ClearEditText;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.util.Iterator;
import java.util.Map;

public class SetPswActivity extends Activity implements View.OnClickListener{
    /**
     * Two password inputs: the first holds the new password that is sent, and the second is only
     * the confirmation that isValid compares against it.
     */
    private ClearEditText cetPsw1;
    private ClearEditText cetPsw2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_set_psw); 
        // initUI must run after setContentView, since its findViewById lookups need the inflated
        // layout.
        initUI();
    }
    
    private void initUI(){
        findViewById(R.id.chatting_back_btn).setOnClickListener(this);
        IMApplication application = (IMApplication) getApplication();
        TextView tvName = (TextView)findViewById(R.id.tv_set_psw_account);
        // Shows the user id held in IMApplication.mySelf as the account label.
        tvName.setText(IMApplication.mySelf.getUserId());
        findViewById(R.id.btn_ok).setOnClickListener(this);
        cetPsw1 = (ClearEditText)findViewById(R.id.cet_psw1);
        cetPsw2 = (ClearEditText)findViewById(R.id.cet_psw2);
    }
    
    /**
     * 停止服务
     * */
    private void stopService()
    {
        // Builds an explicit intent for CoreService on the application context, and stopService on
        // it asks the system to stop that service; the logout threads call this before loginOut.
        Intent intent = new Intent(IMApplication.context, CoreService.class);
        stopService(intent);
    }
    
    /**
     * 校验密码
     * */
    private boolean isValid(){
        // Both entries are trimmed first, so leading or trailing spaces never count toward the
        // length or the match.
        String strPsw1 = cetPsw1.getText().toString().trim();
        String strPsw2 = cetPsw2.getText().toString().trim();
        // Length comes from the first entry only, which is enough because the length check runs
        // only after the two entries are known to be equal.
        int len = strPsw1.length();
        // Checks run in a fixed order and stop at the first failure with one toast: empty new
        // password, empty confirmation, mismatch, then length.
        if("".equals(strPsw1)) {
            Toast.makeText(this,getString(R.string.setpsw_psw_is_null), Toast.LENGTH_SHORT).show();
            return false;
        }else if("".equals(strPsw2)){
            Toast.makeText(this,getString(R.string.setpsw_sure_psw_is_null), Toast.LENGTH_SHORT).show();
            return false;
        }else if(!strPsw2.equals(strPsw1)){
            Toast.makeText(this, getString(R.string.setpsw_two_psw_differ), Toast.LENGTH_SHORT).show();
            return false;
        }else if(len < 6 || len > 16) {
            Toast.makeText(this,getResources().getString(R.string.dialog_pwd_length_limit), Toast.LENGTH_SHORT).show();
            return false;
        }
        
        return true;
    }
    
    /**
     * 修改密码
     * */
    private void updatePsw(){
        // The dialog is shown on the UI thread before the worker starts and is dismissed in the
        // posted callback whether or not the change succeeded.
        final LoadingDialog dialog = new LoadingDialog(this, getString(R.string.updating));
        dialog.show();
        
        new Thread(new Runnable() {
            public void run() {
                // Reads and trims the first input again, matching the value isValid checked.
                final String newPwd = cetPsw1.getText().toString().trim();
                final boolean success = newChangePassword(newPwd);
                // Toasts and dialogs must be touched on the UI thread, so the outcome is posted
                // back with runOnUiThread.
                runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        dialog.dismiss();
                        if (success) 
                        {
                            // Clears the saved password so the old one is not kept after the
                            // change.
                            SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
                            Toast.makeText(SetPswActivity.this, R.string.dialog_change_pwd_success, Toast.LENGTH_SHORT).show();
                            // A non-cancelable dialog covers the screen while the logout sequence
                            // runs.
                            final LoadingDialog pd = new LoadingDialog(SetPswActivity.this, getString(R.string.main_activity_logining_out));
                            pd.setCancelable(false);
                            pd.show();
                            new Thread(new Runnable()
                            {
                                
                                @Override
                                public void run() 
                                {
                                    // Logout runs off the UI thread in this order: stop the
                                    // service, log out of the IM manager, clear HandlerUnit, set
                                    // the logout flag, and clear the password again.
                                    stopService();
                                    IMManager.getImManager().loginOut();
                                    HandlerUnit.clear();
                                    SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
                                    SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
                                    
                                    runOnUiThread(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            pd.dismiss();
                                            // Starts the login screen, then broadcasts
                                            // CONNECTION_STATUS_ACTION with DATA set to "logout"
                                            // so receivers for that action can react, and finally
                                            // finishes this activity.
                                            Intent intent = new Intent(SetPswActivity.this, LoginActivity.class);
                                            startActivity(intent);
                                            Intent mintent = new Intent();
                                            mintent.setAction("com.fenvatia.imdemo.CONNECTION_STATUS_ACTION"); // 广播地址
                                            mintent.putExtra("DATA", "logout");
                                            SetPswActivity.this.sendBroadcast(mintent);
                                            SetPswActivity.this.finish();
                                        }
                                    });
                                }
                            }).start();
                            
                        } else {
                            // A false result covers a rejected change, an empty reply and any
                            // exception caught inside newChangePassword, so all of them show this
                            // same toast.
                            Toast.makeText(SetPswActivity.this, R.string.dialog_change_pwd_fail, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                
            }
        }).start();
    }
    
    /**
     * Returns true only when the server reply contains the exact text <status>OK</status>; an
     * empty reply, any other status, or any exception while sending yields false.
     */
    public boolean newChangePassword(String newPwd)
    {
        String url = Controller.URL;
        boolean result = false;
        // getVerify supplies the base parameters for the ent.changePwd request; entid and newpwd
        // are then put into that map, replacing any entries it already had under those keys.
        Map<String, String> map = ApproveManager.getInstance().getVerify("ent.changePwd");
        String entid = SharedPreferenceUtil.getStringValue(SharedPreferenceUtil.KEY_ENTID);
        
        map.put("entid", entid);
        map.put("newpwd", newPwd);
        // The body lists the map's entries as sibling elements in the map's own iteration order.
        String postXml = getPostXml(map);
        try
        {
            // getBytes encodes the body with the platform default charset.
            String res = GroupApi.sendXmlShortTime(postXml.getBytes(), url);
            
            if(!StringUtil.isEmpty(res))
            {
                if(res.contains("<status>OK</status>"))
                {
                    result = true;
                }
                else
                {
                    String s = XMLFunctions.getXMLValue(res, "status");
                    StringUtil.isEmpty(s);
                }
            }
        }
        catch (Exception e)
        {
        }
        return result;
    }
    
    /**
     * Wraps each entry as <key>value</key> with no root element or declaration; for example
     * {entid=7, newpwd=a<b} gives <entid>7</entid><newpwd>a&lt;b</newpwd>.
     */
    public String getPostXml(Map<String, String> map)
    {
        StringBuilder builder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iter = map.entrySet().iterator();
        while(iter.hasNext())
        {
            Map.Entry<String, String> entry = iter.next();
            Object key = entry.getKey();
            // Only values are escaped and keys are written as they are; a null value comes back
            // null from escapeXml, and StringBuilder appends it as the text "null".
            Object val = escapeXml(entry.getValue());
            builder.append("<").append(key).append(">").append(val).append("</").append(key).append(">");
        }
        return builder.toString();
    }
    
    /**
     * Replaces & first so that the ampersands added by the later replacements are not escaped
     * again; for example "a<&b" becomes "a&lt;&amp;b".
     */
    private static String escapeXml(String s)
    {
        if (s == null)
        {
            return null;
        }
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }
    
    /**
     * Changes the password through IMManager.changePassword, synchronously on the calling thread
     * instead of the XML post; on a true result it runs the same logout sequence as updatePsw, and
     * a false result or an IMException shows the failure toast.
     */
    private void commit() {
        try {
            if (IMManager.getImManager().changePassword(cetPsw1.getText().toString().trim())) {
                SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
                Toast.makeText(SetPswActivity.this, getResources().getString(R.string.dialog_change_pwd_success), Toast.LENGTH_SHORT).show();
                try {
                    final LoadingDialog pd = new LoadingDialog(SetPswActivity.this, getResources().getString(R.string.main_activity_logining_out));
                    pd.setCancelable(false);
                    pd.show();
                    new Thread(new Runnable()
                    {
                        
                        @Override
                        public void run() {
                            stopService();
                            IMManager.getImManager().loginOut();
                            HandlerUnit.clear();
                            SharedPreferenceUtil.saveBooleanValue(SharedPreferenceUtil.KEY_FLAG_LOGINOUT, true);
                            SharedPreferenceUtil.saveStringValue(SharedPreferenceUtil.KEY_PASSWORD, "");
                            
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    pd.dismiss();
                                    Intent intent = new Intent(SetPswActivity.this, LoginActivity.class);                                    
                                    startActivity(intent);
                                    
                                    Intent mintent = new Intent();
                                    mintent.setAction("com.fenvatia.imdemo.CONNECTION_STATUS_ACTION"); // 广播地址
                                    mintent.putExtra("DATA", "logout");
                                    sendBroadcast(mintent); 
                                    SetPswActivity.this.finish();
                                }
                            });
                        }
                    }).start();
                } catch (Exception e) {
                                    
                }
            } else {
                Toast.makeText(SetPswActivity.this, getResources().getString(R.string.dialog_change_pwd_fail), Toast.LENGTH_SHORT).show();
            }
        } catch (IMException e) {
            e.printStackTrace();
            Toast.makeText(SetPswActivity.this, getResources().getString(R.string.dialog_change_pwd_fail), Toast.LENGTH_SHORT).show();
        }
    }
    
    @Override
    public void onClick(View v) {
        // The back button only finishes the screen, while the OK button starts the update only
        // when isValid passes, so invalid input never reaches the network.
        switch(v.getId()){
            case R.id.chatting_back_btn:
                SetPswActivity.this.finish();
                break;
            case R.id.btn_ok:
                if (isValid()) {
                    updatePsw();
                }
                break;
            default:
                break;
        }
    }
}
