/*
 * Builds and drives the emoji panel. The constructor loads the face table through FaceUtil.
 * showFaces inflates the stub once and builds the pages from FaceUtil.mapFaceValue; later calls
 * only change visibility. Each cell click forwards the cell's tag to the listener, so faces pass
 * their image name and delete keys pass null. onFling changes the ViewFlipper page and
 * updatePoints keeps the dots in step; flinging has no effect until the panel has been built.
 */
package com.fenvatia.imdemo.controller.face;

import android.content.Context;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ViewFlipper;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 表情面板：第一次显示时把 ViewStub 换成 layout_face2，按 faces.xml 的顺序每页放 7 个表情和一个删除键，
 * 左右滑动翻页，底部圆点标出当前页
 */
public class FaceController implements GestureDetector.OnGestureListener {

	/** 点了表情或删除键：face 是表情的图片名（删除键为 null），view 是被点的 ImageView */
	public interface OnFaceClickListener {
		public void doFaceClick(String face, View view);
	}

	/**
	 * One delete-key ID per page, so this array's length fixes the page count at five; with 7
	 * faces a page, at most 35 faces are placed.
	 */
	private static final int[] DEL_IDS = { R.id.qdel01, R.id.qdel02, R.id.qdel03, R.id.qdel04, R.id.qdel05 };
	private static final int ROWS = 2;
	private static final int COLUMNS = 4;
	/** 滑动距离超过这么多像素才翻页 */
	private static final int FLING_MIN_DISTANCE = 60;

	private Context context;
	private ViewStub stub;
	private OnFaceClickListener listener;
	private View faceView;
	private ViewFlipper flipper;
	private LinearLayout pointLayout;
	private List<ImageView> points = new ArrayList<ImageView>();

	public FaceController(Context context, ViewStub stub, OnFaceClickListener listener) {
		this.context = context;
		this.stub = stub;
		this.listener = listener;
		// Must run before initPages, which reads the loaded map; the load is skipped when the
		// table is already filled.
		FaceUtil.loadFaceDataFromXML(context);
	}

	public void showFaces() {
		// A ViewStub can be inflated only once, so the panel is built on the first call and reused
		// afterwards.
		if (faceView == null) {
			stub.setLayoutResource(R.layout.layout_face2);
			faceView = stub.inflate();
			flipper = (ViewFlipper) faceView.findViewById(R.id.face_flipper);
			pointLayout = (LinearLayout) faceView.findViewById(R.id.face_points);
			initPages();
		}
		faceView.setVisibility(View.VISIBLE);
	}

	public void dismiss() {
		if (faceView != null) {
			faceView.setVisibility(View.GONE);
		}
	}

	/**
	 * Both heights are 0 before the first showFaces and until layout has measured the views.
	 */
	public int getFlipperHeight() {
		return flipper == null ? 0 : flipper.getHeight();
	}

	public int getBottomPointHeight() {
		return pointLayout == null ? 0 : pointLayout.getHeight();
	}

	private void initPages() {
		List<String> faces = new ArrayList<String>(FaceUtil.mapFaceValue.keySet());
		// One cell per page is the delete key, leaving 2*4-1 = 7 faces a page.
		int perPage = ROWS * COLUMNS - 1;
		int size = DensityUtil.dip2px(context, 32);
		for (int page = 0; page < DEL_IDS.length; page++) {
			LinearLayout pageLayout = new LinearLayout(context);
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			pageLayout.setGravity(Gravity.CENTER);
			for (int row = 0; row < ROWS; row++) {
				LinearLayout rowLayout = new LinearLayout(context);
				rowLayout.setOrientation(LinearLayout.HORIZONTAL);
				for (int column = 0; column < COLUMNS; column++) {
					// Example: page 1, row 1, column 2 gives 1*7 + 1*4 + 2 = 13. The last cell's
					// index equals the next page's first face, but that cell is the delete key, so
					// the index is never used.
					int index = page * perPage + row * COLUMNS + column;
					ImageView iv = new ImageView(context);
					if (row == ROWS - 1 && column == COLUMNS - 1) {
						// 每页最后一格是删除键
						iv.setId(DEL_IDS[page]);
						iv.setImageResource(R.drawable.qdel);
						iv.setOnClickListener(faceClickListener);
					} else if (index < faces.size()) {
						String name = faces.get(index);
						iv.setTag(name);
						iv.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
						iv.setOnClickListener(faceClickListener);
					}
					// Width 0 with weight 1 splits the row evenly across its four cells; the
					// height is fixed at 32dp.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, size, 1);
					lp.topMargin = lp.bottomMargin = DensityUtil.dip2px(context, 10);
					rowLayout.addView(iv, lp);
				}
				pageLayout.addView(rowLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
			}
			flipper.addView(pageLayout);

			ImageView point = new ImageView(context);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 8),
					DensityUtil.dip2px(context, 8));
			lp.leftMargin = lp.rightMargin = DensityUtil.dip2px(context, 4);
			pointLayout.addView(point, lp);
			points.add(point);
		}
		// Marks the first page's dot, since a freshly filled ViewFlipper shows child 0.
		updatePoints();
	}

	private View.OnClickListener faceClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Delete keys carry no tag, so face is null for them.
			listener.doFaceClick((String) v.getTag(), v);
		}
	};

	private void updatePoints() {
		int current = flipper.getDisplayedChild();
		for (int i = 0; i < points.size(); i++) {
			points.get(i).setImageResource(i == current ? R.drawable.face_point_active : R.drawable.face_point_normal);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	/**
	 * 向左滑显示下一页，向右滑显示上一页，到头不再翻
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		if (flipper == null || e1 == null || e2 == null) {
			return false;
		}
		float dx = e2.getX() - e1.getX();
		// Ignores short or mostly vertical moves: dx = -80 with dy = 30 turns the page, but dx =
		// -40, or dx = -80 with dy = 100, does not. The distance is in raw pixels, not dp.
		if (Math.abs(dx) < FLING_MIN_DISTANCE || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
			return false;
		}
		// A negative dx is a leftward swipe. The bounds checks stop at the first and last page
		// instead of wrapping, and a blocked swipe returns false.
		if (dx < 0 && flipper.getDisplayedChild() < flipper.getChildCount() - 1) {
			flipper.showNext();
		} else if (dx > 0 && flipper.getDisplayedChild() > 0) {
			flipper.showPrevious();
		} else {
			return false;
		}
		updatePoints();
		return true;
	}
}
