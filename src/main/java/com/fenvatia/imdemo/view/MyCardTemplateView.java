/*
 * Draws a business card as a fixed-size image view. init picks a background bitmap and a set of
 * text anchor points by card type, and onDraw paints the background and then each non-empty
 * consumer field one character at a time. Long address, email and website values wrap by moving
 * their anchor points down, which also pushes the field below them lower. For that reason drawText
 * runs the fields in a fixed order, and onDraw resets the moved anchors afterwards.
 * converViewToBitmap renders the same drawing into a bitmap.
 */
package com.fenvatia.imdemo.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.Display;
import android.view.WindowManager;
import android.widget.ImageView;

import com.fenvatia.entcc.R;
import com.fenvatia.imdemo.controller.consumer.Consumer;
import com.fenvatia.imdemo.util.DensityUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 自定义我的名片view。
 * @ClassName: MyCardTemplateView
 */
@SuppressLint("DrawAllocation")
public class MyCardTemplateView extends ImageView {


    /**
     * Chosen in init by card type; it is also cropped to form the image set on the view.
     */
    private Bitmap bitmapBg = null;

    private Context mContext;
    /**
     * Text sizes in raw pixels, not dp. PAINT_SIZE is also the row height for every text line,
     * including rows drawn with the smaller paint.
     */
    private int PAINT_SIZE = 28;
    private int PAINT2_SIZE = 22;

    private Point namePos = new Point(); // 姓名坐标位置
    private Point positionPos = new Point();// 职务坐标位置
    private Point companyAddrPos = new Point(); // 公司地址坐标位置
    private Point postcodePos = new Point(); // 邮编坐标位置
    private Point telPos = new Point();// 电话坐标位置
    private Point emailPos = new Point();// 邮箱坐标位置
    private Point websitePos = new Point();// 网站坐标位置
    private Point companyPos = new Point();// 公司名称坐标位置

    /**
     * paint draws name and company in the larger black size; paint2 draws the other fields in the
     * smaller gray size.
     */
    private Paint paint; // 画笔1
    private Paint paint2; // 画笔2

    /**
     * Both are set once in init, to the full display width and 250dp, and onMeasure forces them
     * whatever the parent allows.
     */
    private int viewWidth; // view宽
    private int viewHeight; // view高
    /**
     * Field initializers run after super(context), so getContext() is already set here.
     */
    private int lineD = DensityUtil.dip2px(getContext(), 3.0F); // 行间距
    /**
     * Wrapping edge: a character whose x would pass it starts a new row. init sets it 10dp short
     * of the view width.
     */
    private int rightBorder = 0;
    /**
     * Read only in init and the draw methods; 0 and 1 each pick their own background and anchor
     * layout.
     */
    private int type; // 名片类型
    /**
     * Start values of the three wrapping anchors; reflashPosition copies them back after every
     * draw.
     */
    private Point tempCompanyAddr = new Point();
    private Point tempEmailPos = new Point();
    private Point tempWebsitePos = new Point();

    /**
     * Shared scratch list that holds the characters of whichever field was drawn last; each draw
     * method overwrites it.
     */
    private List<String> result;

    private Consumer mConsumer;

    public MyCardTemplateView(Context context, int type, Consumer consumer) {
        super(context);
        this.type = type;
        this.mConsumer = consumer;
        this.mContext = context;
        init();
    }

    /**
     * 成员变量初始化
     */
    private void init() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(PAINT_SIZE);

        paint2 = new Paint();
        paint2.setAntiAlias(true);
        paint2.setColor(Color.GRAY);
        paint2.setTextSize(PAINT2_SIZE);

        // Width of the whole default display in pixels, so the card spans the screen whatever its
        // parent is.
        WindowManager manager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Display display = manager.getDefaultDisplay();
        viewWidth = display.getWidth();
        viewHeight = DensityUtil.dip2px(getContext(), 250);
        switch (type) {
            case 0:
                // 白色名片背景
                bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.my_card_card1);
                // white
                namePos.x = viewWidth - DensityUtil.dip2px(getContext(), 20);
                // White layout: name and job title are anchored 20dp from the right edge and drawn
                // right to left, while the company block starts a third of the way across.
                namePos.y = DensityUtil.dip2px(getContext(), 30);

                positionPos.x = viewWidth - DensityUtil.dip2px(getContext(), 20);
                // Each following row sits one PAINT_SIZE plus lineD lower. If lineD comes to 9
                // pixels, the job title baseline is 37 pixels below the name's.
                positionPos.y = DensityUtil.dip2px(getContext(), 30) + PAINT_SIZE + lineD;

                companyPos.x = (viewWidth / 3) + DensityUtil.dip2px(getContext(), 15);
                companyPos.y = viewHeight / 3;

                // The wrapping anchors are written twice, to the live point and to its temp copy,
                // so reflashPosition has a start value to restore.
                tempCompanyAddr.x = companyAddrPos.x = companyPos.x;
                tempCompanyAddr.y = companyAddrPos.y = (viewHeight / 3) + PAINT_SIZE + lineD;

                postcodePos.x = companyAddrPos.x;
                postcodePos.y = companyAddrPos.y + PAINT_SIZE + lineD;

                // Phone, email and website share the half-width x; their labels are drawn to the
                // left of it.
                telPos.x = viewWidth / 2;
                telPos.y = (viewHeight * 2 / 3) + DensityUtil.dip2px(getContext(), 10);

                tempEmailPos.x = emailPos.x = viewWidth / 2;
                tempEmailPos.y = emailPos.y = telPos.y + PAINT_SIZE + lineD;

                tempWebsitePos.x = websitePos.x = viewWidth / 2;
                tempWebsitePos.y = websitePos.y = emailPos.y + PAINT_SIZE + lineD;
                break;
            case 1:
                // 蓝色背景
                bitmapBg = BitmapFactory.decodeResource(getResources(), R.drawable.my_card_card2);
                // blue
                namePos.x = DensityUtil.dip2px(getContext(), 40);
                // Blue layout: name and job title start 40dp from the left and run left to right.
                namePos.y = (viewHeight / 4) + DensityUtil.dip2px(getContext(), 30);

                positionPos.x = namePos.x;
                positionPos.y = namePos.y + PAINT_SIZE + lineD;

                // In this layout the company is anchored at the right edge, and drawCompanyText
                // draws it right to left in white.
                companyPos.x = viewWidth - DensityUtil.dip2px(getContext(), 20);
                companyPos.y = DensityUtil.dip2px(getContext(), 40);

                tempCompanyAddr.x = companyAddrPos.x = viewWidth / 2;
                tempCompanyAddr.y = companyAddrPos.y = (viewHeight / 3) + DensityUtil.dip2px(getContext(), 20);

                postcodePos.x = companyAddrPos.x;
                postcodePos.y = companyAddrPos.y + PAINT_SIZE + lineD;

                telPos.x = viewWidth / 2;
                telPos.y = viewHeight * 2 / 3;

                tempEmailPos.x = emailPos.x = telPos.x;
                tempEmailPos.y = emailPos.y = telPos.y + PAINT_SIZE + lineD;

                tempWebsitePos.x = websitePos.x = emailPos.x;
                tempWebsitePos.y = websitePos.y = emailPos.y + PAINT_SIZE + lineD;
                break;
            default:
                break;
        }

        // For example, a 1080-pixel display at density 3 gives 1080 - 30 = 1050.
        rightBorder = viewWidth - DensityUtil.dip2px(getContext(), 10);
        // 设置背景
        setImageBitmap(Bitmap.createBitmap(bitmapBg, 0, 0, viewWidth, viewHeight, null, false));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super runs first, but its result is replaced, so the parent's measure specs have no
        // effect on the size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 固定的宽高
        // 设置宽高
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // super.onDraw paints the cropped image first, and drawCardImageBg draws the full
        // background over it.
        super.onDraw(canvas);
        // 画背景
        drawCardImageBg(canvas);
        // 画左右两side文本
        drawText(canvas);

        // 改变属性
        reflashPosition();
    }

    /**
     * Puts the company address, email and website anchors back to their start values, undoing row
     * shifts made by wrapping during this draw. Without it each redraw, including
     * converViewToBitmap, would start those fields lower.
     */
    private void reflashPosition() {
        // 公司地址
        companyAddrPos.x = tempCompanyAddr.x;
        companyAddrPos.y = tempCompanyAddr.y;
        // 邮箱
        emailPos.x = tempEmailPos.x;
        emailPos.y = tempEmailPos.y;
        // 网站地址

        websitePos.x = tempWebsitePos.x;
        websitePos.y = tempWebsitePos.y;
    }

    /**
     * 填充大背景图
     *
     * @param canvas
     */
    private void drawCardImageBg(Canvas canvas) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        // SRC_IN keeps the source pixels only where the canvas already has coverage, here the
        // image drawn by super.onDraw.
        paint.setXfermode(new PorterDuffXfermode((PorterDuff.Mode.SRC_IN)));
        Rect rect = new Rect(0, 0, viewWidth, viewHeight);
        // A null source rect takes the whole bitmap and scales it into the view-sized rect.
        canvas.drawBitmap(bitmapBg, null, rect, paint);
    }

    /**
     * 画大文本
     *
     * @param canvas  画板
     */
    private void drawText(Canvas canvas) {
        // A field is drawn only when it is non-null and non-empty. The order matters: address
        // wraps push the postcode down, and email wraps push the website down, so each must be
        // drawn after the field above it.
        if (mConsumer.getName() != null && !"".equals(mConsumer.getName())) {
            // replaceAll strips every whitespace character, so a value made only of spaces becomes
            // empty, stringParseList returns null and nothing is drawn.
            drawNameText(canvas,mConsumer.getName().replaceAll("\\s*", ""), type);
        }

        if (mConsumer.getJobTitle() != null && !"".equals(mConsumer.getJobTitle())) {

            drawJobTitleText(canvas, mConsumer.getJobTitle().replaceAll("\\s*", ""), type);
        }
        if (mConsumer.getCompany() != null && !"".equals(mConsumer.getCompany())) {


            drawCompanyText(canvas, mConsumer.getCompany().replaceAll("\\s*", ""), type);
        }
        if (mConsumer.getCompanyAddress() != null && !"".equals(mConsumer.getCompanyAddress())) {

            drawCompanyAddsText(canvas, mConsumer.getCompanyAddress().replaceAll("\\s*", ""), type);
        }
        if (mConsumer.getPostCode() != null && !"".equals(mConsumer.getPostCode())) {

            drawPostCodeText(canvas, mConsumer.getPostCode().replaceAll("\\s*", ""), type);
        }
        if (mConsumer.getCellPhone() != null && !"".equals(mConsumer.getCellPhone())) {

            drawTelText(canvas, mConsumer.getCellPhone().replaceAll("\\s*", ""), type);
        }
        if (mConsumer.getEmail() != null && !"".equals(mConsumer.getEmail())) {
            drawEmailText(canvas, mConsumer.getEmail().replaceAll("\\s*", ""), type);
        }
        if (mConsumer.getWebSite() != null && !"".equals(mConsumer.getWebSite())) {
            drawWebSiteText(canvas, mConsumer.getWebSite().replaceAll("\\s*", ""), type);
        }
    }

    private void drawPostCodeText(Canvas canvas, String postcode, int type) {
        // Only the text before the first '#' is drawn. "12345#x" draws 12345, while "#x" leaves an
        // empty string, so stringParseList returns null and the field is skipped.
        if (postcode.contains("#")) {
            String[] split = postcode.split("#", -1);
            postcode = split[0];
        }

        result = stringParseList(postcode);
        if (result == null) {
            return;
        }

        // Both branches lay the postcode out the same way, left to right without wrapping; each
        // character moves x on by paint2's text size, 22 pixels.
        switch (type) {
            case 0:
                int posx = postcodePos.x;
                int posy = postcodePos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint2);
                    posx += paint2.getTextSize();
                }
                break;
            default:
                posx = postcodePos.x;
                posy = postcodePos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    // 正常排序
                    canvas.drawText(text, posx, posy, paint2);
                    posx += paint2.getTextSize();
                }
                break;
        }
    }

    private void drawWebSiteText(Canvas canvas, String webSite, int type) {
        if (webSite.contains("#")) {
            String[] split = webSite.split("#", -1);
            webSite = split[0];
        }

        result = stringParseList(webSite);
        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = websitePos.x;
                int posy = websitePos.y;
                String label = "网址：";
                // The label sits three small-text widths (66 pixels) left of the anchor, leaving
                // room for three characters before the value.
                canvas.drawText(label, websitePos.x - (PAINT2_SIZE * 3), websitePos.y, paint2);
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    // Characters are placed in fixed 22-pixel steps. Once x passes rightBorder,
                    // the character starts a new row at the anchor x, PAINT_SIZE plus lineD lower.
                    // With an anchor of 540 and a border of 1050, a row holds 24 characters.
                    if (posx <= rightBorder) {
                        canvas.drawText(text, posx, posy, paint2);
                    } else {

                        posx = websitePos.x;
                        // The anchor itself is moved so that any later rows keep going down;
                        // reflashPosition restores it after the draw.
                        websitePos.y += (PAINT_SIZE + lineD);
                        posy = websitePos.y;

                        canvas.drawText(text, posx, posy, paint2);
                    }
                    posx += paint2.getTextSize();
                }
                break;
            default:
                posx = websitePos.x;
                posy = websitePos.y;
                label = "网址：";
                canvas.drawText(label, websitePos.x - (PAINT2_SIZE * 3), websitePos.y, paint2);
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    if (posx <= rightBorder) {
                        // 正常排序
                        canvas.drawText(text, posx, posy, paint2);
                    } else {

                        posx = websitePos.x;
                        websitePos.y += (PAINT_SIZE + lineD);
                        posy = websitePos.y;

                        canvas.drawText(text, posx, posy, paint2);
                    }
                    posx += paint2.getTextSize();
                }
                break;
        }
    }

    private void drawEmailText(Canvas canvas, String email, int type) {
        if (email.contains("#")) {
            String[] split = email.split("#", -1);
            email = split[0];
        }
        result = stringParseList(email);
        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = emailPos.x;
                int posy = emailPos.y;
                String label = "邮箱：";
                canvas.drawText(label, emailPos.x - (PAINT2_SIZE * 3), emailPos.y, paint2);
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    if (posx <= rightBorder) {
                        canvas.drawText(text, posx, posy, paint2);
                    } else {

                        posx = emailPos.x;
                        emailPos.y += (PAINT_SIZE + lineD);
                        posy = emailPos.y;
                        // An email wrap also sets the website anchor one row below the new email
                        // row, which is why drawText draws email before website.
                        websitePos.y = (emailPos.y + PAINT_SIZE + lineD);
                        canvas.drawText(text, posx, posy, paint2);
                    }
                    posx += paint2.getTextSize();
                }
                break;
            default:
                posx = emailPos.x;
                posy = emailPos.y;
                label = "邮箱：";
                canvas.drawText(label, emailPos.x - (PAINT2_SIZE * 3), emailPos.y, paint2);

                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    if (posx <= rightBorder) {
                        // 正常排序
                        canvas.drawText(text, posx, posy, paint2);
                    } else {

                        posx = emailPos.x;
                        emailPos.y += (PAINT_SIZE + lineD);
                        posy = emailPos.y;
                        websitePos.y = (emailPos.y + PAINT_SIZE + lineD);
                        canvas.drawText(text, posx, posy, paint2);
                    }
                    posx += paint2.getTextSize();
                }
                break;
        }
    }

    /**
     * The phone number is drawn on a single row after the label, with no wrapping at rightBorder.
     */
    private void drawTelText(Canvas canvas, String cellphone, int type) {
        if (cellphone.contains("#")) {
            String[] split = cellphone.split("#", -1);
            cellphone = split[0];
        }
        result = stringParseList(cellphone);
        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = telPos.x;
                int posy = telPos.y;
                String label = "手机：";
                canvas.drawText(label, telPos.x - (PAINT2_SIZE * 3), telPos.y, paint2);
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint2);
                    posx += paint2.getTextSize();
                }
                break;
            default:
                posx = telPos.x;
                posy = telPos.y;
                label = "手机：";
                canvas.drawText(label, telPos.x - (PAINT2_SIZE * 3), telPos.y, paint2);

                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    // 正常排序
                    canvas.drawText(text, posx, posy, paint2);
                    posx += paint2.getTextSize();
                }
                break;
        }
    }

    /**
     * Unlike the other contact fields, the address is not cut at '#'; the whole whitespace-free
     * string is drawn.
     */
    private void drawCompanyAddsText(Canvas canvas, String companyAdds, int type) {
        result = stringParseList(companyAdds);
        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = companyAddrPos.x;
                int posy = companyAddrPos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);

                    if (posx <= rightBorder) {
                        canvas.drawText(text, posx, posy, paint2);
                    } else {

                        posx = companyAddrPos.x;
                        companyAddrPos.y += (PAINT_SIZE + lineD);
                        posy = companyAddrPos.y;
                        // An address wrap moves the postcode to the row after the new address row,
                        // which is why drawText draws the address before the postcode.
                        postcodePos.y = (companyAddrPos.y + PAINT_SIZE + lineD);

                        canvas.drawText(text, posx, posy, paint2);
                    }
                    posx += paint2.getTextSize();
                }
                break;
            default:
                posx = companyAddrPos.x;
                posy = companyAddrPos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);

                    if (posx <= rightBorder) {
                        // 正常排序
                        canvas.drawText(text, posx, posy, paint2);
                    } else {

                        posx = companyAddrPos.x;
                        companyAddrPos.y += (PAINT_SIZE + lineD);
                        posy = companyAddrPos.y;
                        postcodePos.y = (companyAddrPos.y + PAINT_SIZE + lineD);

                        canvas.drawText(text, posx, posy, paint2);
                    }
                    posx += paint2.getTextSize();
                }
                break;
        }
    }

    private void drawCompanyText(Canvas canvas, String company, int type) {
        if (company.contains("#")) {
            String[] split = company.split("#", -1);
            company = split[0];
        }
        result = stringParseList(company);

        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = companyPos.x;
                int posy = companyPos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint);
                    posx += paint.getTextSize();
                }
                break;
            default:
                posx = companyPos.x;
                posy = companyPos.y;
                // The blue layout draws the company in white, walking from the last character
                // leftwards from the right-hand anchor. It then restores black, so the shared
                // paint draws the next draw's name in black.
                paint.setColor(Color.WHITE);
                for (int i = result.size() - 1; i >= 0; i--) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint);
                    posx -= paint.getTextSize();
                }
                paint.setColor(Color.BLACK);
                break;
        }
    }

    private void drawJobTitleText(Canvas canvas, String jobtitle, int type) {
        result = stringParseList(jobtitle);

        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = positionPos.x;
                int posy = positionPos.y;
                // Type 0 walks the characters from last to first and steps x left. For example,
                // "ABC" puts C at the anchor x, B at x-22 and A at x-44, so the text lines up on
                // the right.
                for (int i = result.size() - 1; i >= 0; i--) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint2);
                    posx -= paint2.getTextSize();
                }
                break;
            default:
                posx = positionPos.x;
                posy = positionPos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint2);
                    posx += paint2.getTextSize();
                }
                break;
        }
    }

    private void drawNameText(Canvas canvas, String userName, int type) {
        result = stringParseList(userName);
        if (result == null) {
            return;
        }

        switch (type) {
            case 0:
                int posx = namePos.x;
                int posy = namePos.y;
                // Same right-to-left walk as the job title, but with the larger paint, so the
                // steps are 28 pixels.
                for (int i = result.size() - 1; i >= 0; i--) {
                    String text = result.get(i);
                    canvas.drawText(text, posx, posy, paint);
                    posx -= paint.getTextSize();
                }
                break;
            default:
                posx = namePos.x;
                posy = namePos.y;
                for (int i = 0; i < result.size(); i++) {
                    String text = result.get(i);

                    canvas.drawText(text, posx, posy, paint);
                    posx += paint.getTextSize();
                }
                break;
        }
    }

    /**
     * 将字符串逐个拆字，并将得到的结果集返回
     *
     * @param name 字符串
     * @return 逐字结果集集合
     */
    public List<String> stringParseList(String name) {
        // Returns null, not an empty list, for null or empty input, and every caller skips drawing
        // on null. Otherwise it returns one single-char string per char, so "ab" gives ["a", "b"].
        List<String> result = null;
        if (!TextUtils.isEmpty(name)) {
            result = new ArrayList<String>();
            for (int i = 0; i < name.length(); i++) {
                result.add(name.substring(i, i + 1));
            }
        }
        return result;
    }


    /**
     * 将view 转换成bitmap
     *
     * @return
     */
    public Bitmap converViewToBitmap() {
        // The size comes from the fixed fields, not the laid-out size. draw() calls onDraw, so the
        // bitmap matches the on-screen card and the wrapped anchors are reset afterwards as usual.
        Bitmap bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // 把view中的内容绘制在指定的画布上
        this.draw(canvas);
        return bitmap;
    }
}
