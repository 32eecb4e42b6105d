/*
 * Lets the user pick a date range and exports the matching attendance records to an .xls file. A
 * click on OK parses and checks both dates. export then fetches the records on a worker thread,
 * writes them with jxl in writeExcel, and reports the result on the UI thread. The file path
 * appears in tvExportPath only when writing succeeded.
 */
package com.fenvatia.imdemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.IMApplication;
import com.fenvatia.imdemo.controller.attendance.AttendanceController;
import com.fenvatia.imdemo.controller.attendance.AttendanceManager;
import com.fenvatia.imdemo.util.TimeUtil;
import com.fenvatia.imdemo.view.LoadingDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

/**
 * 导出考勤：把起止日期（含）之间本人和下属的打卡记录写成 Excel 文件，放在 PROJECT_DIR/attendance 下。
 * 日期默认从本月 1 日到今天。
 */
public class ExportAttendanceActivity extends Activity implements View.OnClickListener {
	/** 表格的列标题，与 AttendanceController.getAttendanceList 每条的顺序一致 */
	private static final String[] COLUMN_TITLES = { "姓名", "打卡类型", "时间", "地址", "备注" };

	private EditText etStartDate;
	private EditText etEndDate;
	private TextView tvExportPath;
	private LoadingDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_export_attendance);
		findViewById(R.id.chatting_back_btn).setOnClickListener(this);
		findViewById(R.id.btn_ok).setOnClickListener(this);
		etStartDate = (EditText) findViewById(R.id.et_start_date);
		etEndDate = (EditText) findViewById(R.id.et_end_date);
		tvExportPath = (TextView) findViewById(R.id.tv_export_path);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		Calendar cal = Calendar.getInstance();
		etEndDate.setText(sdf.format(cal.getTime()));
		// cal is reused after formatting today, so the start becomes the 1st of the current month,
		// e.g. any mid-month day gives the 1st of that month.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		etStartDate.setText(sdf.format(cal.getTime()));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.chatting_back_btn:
			finish();
			break;
		case R.id.btn_ok:
			String start = etStartDate.getText().toString().trim();
			String end = etEndDate.getText().toString().trim();
			Date startDate = TimeUtil.parseDate(start, "yyyy-MM-dd");
			Date endDate = TimeUtil.parseDate(end, "yyyy-MM-dd");
			// Unparseable text, or a start after the end, is rejected. Equal dates export a single
			// day.
			if (startDate == null || endDate == null || startDate.after(endDate)) {
				Toast.makeText(this, R.string.export_attendance_date_invalid, Toast.LENGTH_SHORT).show();
				return;
			}
			// The parsed dates are formatted again, so the query and the file name use normalized
			// yyyy-MM-dd text rather than the raw input.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			export(sdf.format(startDate), sdf.format(endDate));
			break;
		default:
			break;
		}
	}

	private void export(final String start, final String end) {
		mDialog = new LoadingDialog(this, getString(R.string.approval_loading));
		// The dialog cannot be cancelled, so it stays until the worker posts its result.
		mDialog.setCancelable(false);
		mDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The query covers whole days: 00:00:00 on the start date through 23:59:59 on the
				// end date.
				List<String[]> list = AttendanceController.getInstance().getAttendanceList(start + " 00:00:00",
						end + " 23:59:59", null);
				String message;
				String path = null;
				// null means the request failed and AttendanceManager holds the message. An empty
				// list means no data. Neither case writes a file.
				if (list == null) {
					message = AttendanceManager.getErrorMsg();
				} else if (list.size() == 0) {
					message = getString(R.string.err_no_data);
				} else {
					File dir = new File(IMApplication.PROJECT_DIR, "attendance");
					dir.mkdirs();
					// One file per range, e.g. attendance_<start>_<end>.xls. Exporting the same
					// range again replaces it, and the sheet is named start~end.
					File file = new File(dir, "attendance_" + start + "_" + end + ".xls");
					if (writeExcel(file, start + "~" + end, list)) {
						path = file.getAbsolutePath();
						message = getString(R.string.export_attendance_done, path);
					} else {
						message = getString(R.string.err_op_error);
					}
				}
				final String toast = message;
				final String exportPath = path;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mDialog != null && mDialog.isShowing()) {
							mDialog.dismiss();
						}
						if (exportPath != null) {
							tvExportPath.setText(exportPath);
						}
						Toast.makeText(ExportAttendanceActivity.this, toast, Toast.LENGTH_SHORT).show();
					}
				});
			}
		}).start();
	}

	/**
	 * 第一行为列标题，之后每条记录一行；打卡类型写成文字，时间写成 "yyyy-MM-dd HH:mm"
	 */
	private boolean writeExcel(File file, String sheetName, List<String[]> list) {
		WritableWorkbook book = null;
		try {
			book = Workbook.createWorkbook(file);
			WritableSheet sheet = book.createSheet(sheetName, 0);
			// Row 0 holds the titles, so record i lands in row i+1.
			for (int i = 0; i < COLUMN_TITLES.length; i++) {
				sheet.addCell(new Label(i, 0, COLUMN_TITLES[i]));
			}
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			for (int row = 0; row < list.size(); row++) {
				String[] record = list.get(row);
				sheet.addCell(new Label(0, row + 1, record[0]));
				sheet.addCell(new Label(1, row + 1, getTypeText(record[1])));
				// record[2] must be epoch milliseconds as a decimal string. Anything else throws,
				// and the whole export returns false.
				sheet.addCell(new Label(2, row + 1, sdf.format(new Date(Long.valueOf(record[2])))));
				sheet.addCell(new Label(3, row + 1, record[3]));
				sheet.addCell(new Label(4, row + 1, record[4]));
			}
			book.write();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Close runs on both the success and failure paths. A failed close is only logged and
			// does not change the value already returned.
			if (book != null) {
				try {
					book.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 打卡类型的文字：1 上班打卡、2 下班打卡、3 外出打卡、4 外出开始、5 外出结束
	 */
	private String getTypeText(String type) {
		if ("1".equals(type)) {
			return getString(R.string.work) + getString(R.string.punch_the_clock);
		} else if ("2".equals(type)) {
			return getString(R.string.off_work) + getString(R.string.punch_the_clock);
		} else if ("3".equals(type)) {
			return getString(R.string.out);
		} else if ("4".equals(type)) {
			return getString(R.string.out_start);
		} else if ("5".equals(type)) {
			return getString(R.string.out_end);
		}
		// Unknown type codes are written as their raw value.
		return type;
	}
}
