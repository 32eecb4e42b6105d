/*
 * Turns numeric result codes into localized message text taken from the app's string resources,
 * read through the static IMApplication.context, with one shared fallback text for any code it
 * does not list.
 */
package com.fenvatia.imdemo.util;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;

public class ErrorMsg {

	/**
	 * Every branch reads a string through IMApplication.context, so that context must be set
	 * before the first call, or a NullPointerException results. Code 1 and code 0 each map to
	 * their own text, and most of the remaining codes are negative.
	 */
	public static String getErrMsg(int errCode) {
		
		String result = null;
		// Codes with no case fall through to default; for example -14 through -17, -22 and any
		// value outside the listed set, such as 500, all return the err_other text.
		switch (errCode) {
		case 0:
			result =  IMApplication.context.getString(R.string.err_op_error);
			break;
		case 1:
			result =  IMApplication.context.getString(R.string.err_op_success);
			break;
		case -1: 
			result =   IMApplication.context.getString(R.string.err_no_data);
			break;
		case -2:
			result =  IMApplication.context.getString(R.string.err_parameter_err);
			break;
		case -3:
			result =   IMApplication.context.getString(R.string.err_group_is_exist);
			break;
		case -4:
			result =  IMApplication.context.getString(R.string.err_member_is_exist);
			break;
		case -5:
			result =  IMApplication.context.getString(R.string.err_group_member_null);
			break;
		case -6:
			result =  IMApplication.context.getString(R.string.err_no_ios_device);
			break;
		case -7:
			result =  IMApplication.context.getString(R.string.err_account_format_error);
			break;
		case -8:
			result =  IMApplication.context.getString(R.string.err_pwd_format_error);
			break;
		case -9:
			result =  IMApplication.context.getString(R.string.err_aipim_account_bind_already);
			break;
		case -10:
			result =  IMApplication.context.getString(R.string.err_aipim_bind_error);
			break;
		case -11:
			result =  IMApplication.context.getString(R.string.err_aipim_no_bind);
			break;
		case -12:
			result =  IMApplication.context.getString(R.string.err_aipim_manager_no_bind);
			break;
		case -13:
			result =  IMApplication.context.getString(R.string.err_aipim_bind_different);
			break;
		case -18:
			result =  IMApplication.context.getString(R.string.err_approve_time_overlap);
			break;
		case -19:
			result =  IMApplication.context.getString(R.string.err_email_null);
			break;
		case -20:
			result =  IMApplication.context.getString(R.string.err_manager_no_exist);
			break;
		case -21:
			result =  IMApplication.context.getString(R.string.err_account_err);
			break;
		case -23:
			result =  IMApplication.context.getString(R.string.err_no_permissions);
			break;
		case -24:
			result =  IMApplication.context.getString(R.string.err_email_send_fail);
			break;
		case -98:
			result =  IMApplication.context.getString(R.string.err_timeout_error);
			break;
		case -99:
			result =  IMApplication.context.getString(R.string.err_md5_error);
			break;
		case -100:
			result =  IMApplication.context.getString(R.string.err_account_pwd_error);
			break;
		case -101:
			result =  IMApplication.context.getString(R.string.err_user_is_exist);
			break;
		case -140:
			result =  IMApplication.context.getString(R.string.err_approve_is_pass_already);
			break;
		case -141:
			result =  IMApplication.context.getString(R.string.err_approve_is_refuse_already);
			break;
		case -142:
			result =  IMApplication.context.getString(R.string.err_approve_is_revoke_already);
			break;
		case -143:
			result =  IMApplication.context.getString(R.string.err_approve_userid_null);
			break;
		// 1002 and 1101 are positive yet still map to error texts, so a caller cannot treat every
		// positive code as success.
		case 1002:
			result =  IMApplication.context.getString(R.string.err_no_ent_account);
			break;
		case 1101:
			result =  IMApplication.context.getString(R.string.err_group_no_data);
			break;
		case -1106:
			result =  IMApplication.context.getString(R.string.err_parameter_null);
			break;
		case -1107:
			result =  IMApplication.context.getString(R.string.err_http_error);
			break;
		case -1108:
			result = IMApplication.context.getString(R.string.err_sax_error);
			break;
		case -1109:
			result = IMApplication.context.getString(R.string.err_aipim_account_no_exist);
			break;
		// Every branch, including this one, assigns result, so the initial null is never returned;
		// a new code needs its own case or it silently shows the err_other text.
		default:
			result =  IMApplication.context.getString(R.string.err_other);
			break;
		}
		return result;
	}
}
