package com.cx.cropper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cx.cropper.cropwindow.CropOverlayView;
import com.cx.cropper.cropwindow.edge.Edge;
import com.cx.cropper.util.ImageViewUtil;
import com.fenvatia.aipim.d.activity.DRecognize;
import com.fenvatia.entcc.R;

/**
 * Custom view that provides cropping capabilities to an image.
 */
public class CropImageView extends FrameLayout {
    // Private Constants ///////////////////////////////////////////////////////////////////////////
    private static final String DEGREES_ROTATED = "DEGREES_ROTATED";
    private Matrix matrix;
    // Sets the default image guidelines to show when resizing
    public static final int DEFAULT_GUIDELINES = 1;

    // Sets default fixed aspect ratio mode to false
    public static final boolean DEFAULT_FIXED_ASPECT_RATIO = false;

    // Sets default aspect ratio values to 1:1
    public static final int DEFAULT_ASPECT_RATIO_X = 1;
    public static final int DEFAULT_ASPECT_RATIO_Y = 1;

    private static final Rect EMPTY_RECT = new Rect();

    CropOverlayView.FullImageListen fullImageListen;

    public CropOverlayView.FullImageListen getFullImageListen() {
        return fullImageListen;
    }


    /**
     * Forwards to the overlay, which exists only after init() has inflated the layout.
     */
    public void setFullImageListen(CropOverlayView.FullImageListen fullImageListen) {
        this.fullImageListen = fullImageListen;
        mCropOverlayView.setFullImageListen(fullImageListen);
    }

    private static final int DEFAULT_IMAGE_RESOURCE = 0;



    // Member Variables ////////////////////////////////////////////////////////////////////////////

    private Bitmap mBitmap;
    private int mDegreesRotated = 0;
    private int mLayoutWidth;
    private int mLayoutHeight;

    private int mGuidelines = DEFAULT_GUIDELINES;
    private boolean mFixAspectRatio = DEFAULT_FIXED_ASPECT_RATIO;
    private int mAspectRatioX = DEFAULT_ASPECT_RATIO_X;
    private int mAspectRatioY = DEFAULT_ASPECT_RATIO_Y;

    private int mImageResource = DEFAULT_IMAGE_RESOURCE;

    // Instance Variables
    private ImageView mImageView;
    private CropOverlayView mCropOverlayView;

    private Rect rct;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        Log.d("onSizeChanged",w+"<===>"+h+"<===>"+oldw+"<===>"+oldh);
    }

    /**
     * Custom view that provides cropping capabilities to an image.
     */
    public CropImageView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Custom view that provides cropping capabilities to an image.
     */
    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Initialize attributes from XML file
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CropImageView, 0, 0);
        try {
            mGuidelines = ta.getInteger(0, DEFAULT_GUIDELINES);
            mFixAspectRatio = ta.getBoolean(1, DEFAULT_FIXED_ASPECT_RATIO);
            mAspectRatioX = ta.getInteger(2, DEFAULT_ASPECT_RATIO_X);
            mAspectRatioY = ta.getInteger(3, DEFAULT_ASPECT_RATIO_Y);
            mImageResource = ta.getResourceId(4, DEFAULT_IMAGE_RESOURCE);
        } finally {
            ta.recycle();
        }
        init(context);
    }

    // Measure ///////////////////////////////////////////////////////////////////////////


    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Log.d("onMeasure",widthMeasureSpec+"<===>"+heightMeasureSpec);
        // Get image dimensions
        // If it is null, then just use the default first measure specs
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);
        Log.d("onMeasure",widthMode+"<===>"+widthSize+"<===>"+heightMode+"<===>"+heightSize);
        if(mBitmap!=null){
        // Initialize the final dimensions to be the bitmap dimensions
        int width = mBitmap.getWidth();
        int height = mBitmap.getHeight();

        // Measures the child views with the parent's specs. setMeasuredDimension below then
        // replaces this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        // With an unbounded height (size 0) the bitmap height stands in, making heightRatio 1.0,
        // so the scale never exceeds 1.0 in that case.
        if (heightSize == 0) {
            heightSize = mBitmap.getHeight();
        }
        // Get bitmap dimensions
        double bitmapWidth = mBitmap.getWidth();
        double bitmapHeight = mBitmap.getHeight();

        // Get image ratios
        double widthRatio = widthSize / bitmapWidth;
        double heightRatio = heightSize / bitmapHeight;

        // If the drawable requires scaling, then scale it to the specified dimension
        if (widthRatio != Double.POSITIVE_INFINITY || heightRatio != Double.POSITIVE_INFINITY) {

            // Scale by the smaller ratio so that the drawable can fit within the given dimensions
            if (widthRatio <= heightRatio) {
                width = widthSize;
                height = (int) (bitmapHeight * widthRatio);


                matrix.reset();
                matrix.postScale((float) widthRatio, (float) widthRatio);
                scaleRect[0]= (float) (rect[0]*widthRatio);
                scaleRect[1]= (float) (rect[1]*widthRatio);
                scaleRect[2]= (float) (rect[2]*widthRatio);
                scaleRect[3]= (float) (rect[3]*widthRatio);
                scaleRect[4]= (float) (rect[4]*widthRatio);
                scaleRect[5]= (float) (rect[5]*widthRatio);
                scaleRect[6]= (float) (rect[6]*widthRatio);
                scaleRect[7]= (float) (rect[7]*widthRatio);
                scaleRatio= (float) widthRatio;
            } else {
                height = heightSize;
                width = (int) (bitmapWidth * heightRatio);
                matrix.reset();
                matrix.postScale((float) heightRatio, (float) heightRatio);
                scaleRect[0]= (float) (rect[0]*heightRatio);
                scaleRect[1]= (float) (rect[1]*heightRatio);
                scaleRect[2]= (float) (rect[2]*heightRatio);
                scaleRect[3]= (float) (rect[3]*heightRatio);
                scaleRect[4]= (float) (rect[4]*heightRatio);
                scaleRect[5]= (float) (rect[5]*heightRatio);
                scaleRect[6]= (float) (rect[6]*heightRatio);
                scaleRect[7]= (float) (rect[7]*heightRatio);
                scaleRatio= (float) heightRatio;
            }

            scaleBitmap=Bitmap.createBitmap(mBitmap, 0, 0,
                    mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        }
        // The ImageView shows the scaled copy, while mBitmap keeps the full-size original used by
        // the crop and rotate methods.
        mImageView.setImageBitmap(scaleBitmap);

            // Calculate Image Width and Height
            int desiredWidth = getOnMeasureSpec(widthMode, widthSize, width);
            int desiredHeight = getOnMeasureSpec(heightMode, heightSize, height);

            mLayoutWidth = desiredWidth;
            mLayoutHeight = desiredHeight;

            // Uses the scaled copy's size, so the scale factors below relate the scaled bitmap to
            // its on-screen area rather than to the original.
            bitmapRect = ImageViewUtil.getBitmapRectCenterInside(scaleBitmap.getWidth(), scaleBitmap.getHeight(), mLayoutWidth, mLayoutHeight);
            mCropOverlayView.setBitmapRect(bitmapRect);


                    float actualImageWidth1 = scaleBitmap.getWidth();
                    float displayedImageWidth1 = bitmapRect.width();
                    scaleFactorWidth = actualImageWidth1 / displayedImageWidth1;
                    // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for height.
                    float actualImageHeight1 = scaleBitmap.getHeight();
                    float displayedImageHeight1 = bitmapRect.height();
             scaleFactorHeight = actualImageHeight1 / displayedImageHeight1;

            Log.d("bitmapRect",bitmapRect.left+"<==>"+bitmapRect.top+"<==>"+bitmapRect.right+"<==>"+bitmapRect.bottom);
            Log.d("rect",rect[0]+"<==>"+rect[1]+"<==>"+rect[2]+"<==>"+rect[3]+"<==>"+rect[4]+"<==>"+rect[5]+"<==>"+rect[6]+"<==>"+rect[7]);
         // Converts each scaled point to view coordinates: divide by the factor between the scaled
         // bitmap and its displayed rect, then add the rect's offset in the view. Even entries use
         // the width factor and left edge, odd ones the height factor and top edge.
         newImageRect[0]=scaleRect[0]/scaleFactorWidth+bitmapRect.left;
         newImageRect[1]=scaleRect[1]/scaleFactorHeight+bitmapRect.top;
         newImageRect[2]=scaleRect[2]/scaleFactorWidth+bitmapRect.left;
         newImageRect[3]=scaleRect[3]/scaleFactorHeight+bitmapRect.top;
          newImageRect[4]=scaleRect[4]/scaleFactorWidth+bitmapRect.left;
         newImageRect[5]=scaleRect[5]/scaleFactorHeight+bitmapRect.top;
          newImageRect[6]=scaleRect[6]/scaleFactorWidth+bitmapRect.left;
         newImageRect[7]=scaleRect[7]/scaleFactorHeight+bitmapRect.top;
            mCropOverlayView.setmCropRect(newImageRect);

            setMeasuredDimension(mLayoutWidth, mLayoutHeight);
        }else {
            // Without a bitmap, the overlay gets an empty image rect and the view takes the spec
            // sizes as given.
            mCropOverlayView.setBitmapRect(EMPTY_RECT);
            setMeasuredDimension(widthSize, heightSize);
        }
    }

    /**
     * Four corner points as x,y pairs in original bitmap pixels: even indices are x, odd are y.
     * onMeasure reads all eight.
     */
    public int[] rect = new int[8];
    float[] newImageRect=new float[8];
    /**
     * The same points as rect, multiplied by scaleRatio into scaleBitmap pixels.
     */
    public  float[] scaleRect=new float[8];
    public  float scaleRatio= 1.0F;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
    }

    public int getImageResource() {
        return mImageResource;
    }

    public void setImageBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mImageView.setImageBitmap (this.mBitmap);
    }

    public void setImageDegrees(int mDegrees) {
        this.mDegreesRotated = mDegrees;
    }

    public float[] getNewImageRect(){
       return mCropOverlayView.getSavedCorners();
    }
    /**
     * Sets a Bitmap as the content of the #CropImageView.
     *
     * @param bitmap the Bitmap to set
     */

    public void setImageBitmap(Bitmap bitmap,int[] rect) {
        // A null bitmap is ignored and rect is not stored.
        if (bitmap != null) {
            this.rect=rect;
            setImageBitmap(bitmap);
        }
    }

    public void changeFullImage() {
        mCropOverlayView.changeFullImage();
    }

    public void changeRectImage(final float[] rect) {
        mCropOverlayView.changeRectImage(rect);
    }
    /**
     * Sets a Bitmap loaded from the given Android resource ID as the content of CropImageView.
     *
     * @param resId the resource ID of the image; 0 is ignored
     */
    public void setImageResource(int resId) {
        if (resId != 0) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), resId);
            setImageBitmap(bitmap);
        }
    }

    public void setImageRect(int[] rect, int degrees) {
        // Only the first four entries are read. Null or empty input leaves both rct and the
        // rotation unchanged.
        if (rect != null && rect.length > 0) {
            Rect re = new Rect(rect[0], rect[1], rect[2], rect[3]);
            this.mDegreesRotated = degrees;
            rct = re;
        }
    }

    /**
     * Returns the cropped image based on the crop window and writes the crop bounds,
     * multiplied by the sample size, into the given rect.
     *
     * @return Bitmap of the cropped image
     */

    public Bitmap getCroppedImage(Rect rect) {
            // The scale factors compare the bitmap's pixel size with the rect it occupies inside
            // mImageView, so the crop window's screen coordinates can be mapped back to bitmap
            // pixels.
            Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);
            // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for width.
            float actualImageWidth = mBitmap.getWidth();
            float displayedImageWidth = displayedImageRect.width();
            float scaleFactorWidth = actualImageWidth / displayedImageWidth;
            // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for height.
            float actualImageHeight = mBitmap.getHeight();
            float displayedImageHeight = displayedImageRect.height();
            float scaleFactorHeight = actualImageHeight / displayedImageHeight;
            // Get crop window position relative to the displayed image.
            float cropWindowX = Edge.LEFT.getCoordinate() - displayedImageRect.left;
            float cropWindowY = Edge.TOP.getCoordinate() - displayedImageRect.top;
            float cropWindowWidth = Edge.getWidth();
            float cropWindowHeight = Edge.getHeight();
            // Scale the crop window position to the actual size of the Bitmap.
            float actualCropX = cropWindowX * scaleFactorWidth;
            float actualCropY = cropWindowY * scaleFactorHeight;
            float actualCropWidth = cropWindowWidth * scaleFactorWidth;
            float actualCropHeight = cropWindowHeight * scaleFactorHeight;
            // mBitmap is replaced by the cropped result, so later crop, rotate or measure calls
            // work on the cropped image, not the original.
            mBitmap = Bitmap.createBitmap(mBitmap,
                    (int) actualCropX, (int) actualCropY, (int) actualCropWidth, (int) actualCropHeight);
            Log.d("rect","actualCropX="+actualCropX+"  actualCropY="+actualCropY+"   actualCropWidth="+actualCropWidth+"   actualCropHeight="+actualCropHeight);
            // Each value is truncated to int before being multiplied by DRecognize.SAMPLE_SIZE.
            // Right and bottom are built from the truncated origin plus the truncated size. With a
            // sample size of 2, x 10.7 and width 100.9 give left 20 and right 220.
            newRect[0]=(int)actualCropX*DRecognize.SAMPLE_SIZE;
            newRect[1]=(int)actualCropY*DRecognize.SAMPLE_SIZE;
            newRect[2]=(int)actualCropX*DRecognize.SAMPLE_SIZE+(int)actualCropWidth*DRecognize.SAMPLE_SIZE;
            newRect[3]=(int)actualCropY*DRecognize.SAMPLE_SIZE+(int)actualCropHeight*DRecognize.SAMPLE_SIZE;
           // The caller's Rect receives the bounds. The static newRect also keeps them and is
           // shared by every instance.
           rect.set(newRect[0],newRect[1],newRect[2],newRect[3]);
            return mBitmap;
    }

    public int getmDegreesRotated() {
        return mDegreesRotated;
    }

    public void setmDegreesRotated(int mDegreesRotated) {
        this.mDegreesRotated = mDegreesRotated;
    }

    /**
     * Return cutting size point
     *
     * @return The actual size of the image
     */
    public int[] getActualCropRect() {
        Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for width.
        float actualImageWidth = mBitmap.getWidth();
        float displayedImageWidth = displayedImageRect.width();
        float scaleFactorWidth = actualImageWidth / displayedImageWidth;
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for height.
        float actualImageHeight = mBitmap.getHeight();
        float displayedImageHeight = displayedImageRect.height();
        float scaleFactorHeight = actualImageHeight / displayedImageHeight;
        // Get crop window position relative to the displayed image.
        float cropWindowX = Edge.LEFT.getCoordinate() - displayedImageRect.left;
        float cropWindowY = Edge.TOP.getCoordinate() - displayedImageRect.top;
        float cropWindowWidth = Edge.getWidth();
        float cropWindowHeight = Edge.getHeight();
        // Scale the crop window position to the actual size of the Bitmap.
        float actualCropX = cropWindowX * scaleFactorWidth;
        float actualCropY = cropWindowY * scaleFactorHeight;
        float actualCropWidth = cropWindowWidth * scaleFactorWidth;
        float actualCropHeight = cropWindowHeight * scaleFactorHeight;
        // These are the same bounds getCroppedImage writes, scaled by SAMPLE_SIZE, but mBitmap is
        // neither cropped nor replaced.
        int left=(int) actualCropX * DRecognize.SAMPLE_SIZE;
        int top=(int) actualCropY * DRecognize.SAMPLE_SIZE;
        int right=(int) actualCropX * DRecognize.SAMPLE_SIZE + (int) actualCropWidth * DRecognize.SAMPLE_SIZE;
        int bottom=(int) actualCropY * DRecognize.SAMPLE_SIZE + (int) actualCropHeight * DRecognize.SAMPLE_SIZE;
        int[] rect = new int[4];

        rect[0]=left;
        rect[1]=top;
        rect[2]=right;
        rect[3]=bottom;

        return rect;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mCropOverlayView.setFixedAspectRatio(fixAspectRatio);
    }

    public void setGuidelines(int guidelines) {
        mCropOverlayView.setGuidelines(guidelines);
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mCropOverlayView.setAspectRatioX(mAspectRatioX);

        mAspectRatioY = aspectRatioY;
        mCropOverlayView.setAspectRatioY(mAspectRatioY);
    }

    public int[] newRect() {
        int[] rect = new int[4];
        Rect displayedImageRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap, mImageView);
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for width.
        float actualImageWidth = mBitmap.getWidth();
        float displayedImageWidth = displayedImageRect.width();
        float scaleFactorWidth = actualImageWidth / displayedImageWidth;
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for height.
        float actualImageHeight = mBitmap.getHeight();
        float displayedImageHeight = displayedImageRect.height();
        float scaleFactorHeight = actualImageHeight / displayedImageHeight;
        // Get crop window position relative to the displayed image.
        float cropWindowX = Edge.LEFT.getCoordinate() - displayedImageRect.left;
        float cropWindowY = Edge.TOP.getCoordinate() - displayedImageRect.top;
        float cropWindowWidth = Edge.getWidth();
        float cropWindowHeight = Edge.getHeight();
        // Scale the crop window position to the actual size of the Bitmap.
        float actualCropX = cropWindowX * scaleFactorWidth;
        float actualCropY = cropWindowY * scaleFactorHeight;
        float actualCropWidth = cropWindowWidth * scaleFactorWidth;
        float actualCropHeight = cropWindowHeight * scaleFactorHeight;
        // Unlike getActualCropRect, these bounds are in mBitmap pixels and are not multiplied by
        // SAMPLE_SIZE.
        rect[0]=(int) actualCropX;
        rect[1]=(int) actualCropY;
        rect[2]= (int) (actualCropX + actualCropWidth);
        rect[3]=(int) (actualCropY + actualCropHeight);

        int[] srcRect=new int[4];
        int rectWidth=rect[2]-rect[0];
        int rectHeight=rect[3]-rect[1];
        switch (mDegreesRotated) {
            case 0:
                srcRect[0] = rect[0];
                srcRect[1] = rect[1];
                srcRect[2]= rect[2];
                srcRect[3]= rect[3];
                break;
            case 90:
                // This is the inverse of the mapping in rotateImage. It turns the overlay rect,
                // measured on the rotated bitmap, back into unrotated source pixels. For 90, the
                // source left is the rotated top, and the source top is the rotated width minus
                // the rotated right edge.
                srcRect[0]=rect[1];
                srcRect[1]=mBitmap.getWidth()-rectWidth-rect[0];
                srcRect[2]=srcRect[0]+rectHeight;
                srcRect[3]=srcRect[1]+rectWidth;
                break;
            case 180:
                srcRect[0]=mBitmap.getWidth()-rectWidth-rect[0];
                srcRect[1]= mBitmap.getHeight()-rectHeight-rect[1];
                srcRect[2]=srcRect[0]+rectWidth;
                srcRect[3]=srcRect[1]+rectHeight;
                break;
            case 270:
                srcRect[0]=mBitmap.getHeight()-rectHeight-rect[1];
                srcRect[1]=rect[0];
                srcRect[2]= srcRect[0]+rectHeight;
                srcRect[3]= srcRect[1]+rectWidth;
                break;
        }
        return srcRect;
    }

    public static int[] newRect=new int[4];
    public static int[] srcRect=new int[4];
    /**
     * Rotates image by the specified number of degrees clockwise. Cycles from 0 to 360
     * degrees.
     *
     * @param degrees Integer specifying the number of degrees to rotate.
     */
    public void rotateImage(int degrees,int[] rect) {

        // After the crop window has been dragged, its current position replaces the passed rect.
        // newRect() converts it back to source coordinates, and the result is kept in the static
        // newRect. Reassigning the parameter leaves the caller's array unchanged.
        if (CropOverlayView.isMove) {
            CropOverlayView.isMove=false;
             rect=newRect();
            CropImageView.newRect=rect;
        }

        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The rotation must come before the rect mapping below, since that mapping reads the
        // rotated width and height.
        Bitmap rotate = Bitmap.createBitmap(mBitmap, 0, 0,
                mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
        mBitmap=rotate;
        mDegreesRotated += degrees;
        // Java's % keeps the sign of the dividend, so -90 stays -90 here and the switch folds
        // negatives into 0..270. Values that are not multiples of 90 match no case in either
        // switch and leave rectBitmap as (0,0,0,0).
        mDegreesRotated = mDegreesRotated % 360;
        switch (mDegreesRotated) {
            case 0:
                mDegreesRotated = 0;
                break;
            case -90:
                mDegreesRotated = 270;
                break;
            case -180:
                mDegreesRotated = 180;
                break;
            case -270:
                mDegreesRotated = 90;
                break;
        }
        Rect rectBitmap=new Rect();
        int rectWidth=rect[2]-rect[0];
        int rectHeight=rect[3]-rect[1];
        // Maps a rect given in unrotated source pixels onto the bitmap just rotated. mBitmap
        // already holds the rotated copy, so getWidth() here is the original height. Example for
        // 90: a 400x300 source with rect (10,20,110,70) gives left 300-70=230, top 10, right 280,
        // bottom 110.
        switch (mDegreesRotated) {
            case 0:
                rectBitmap.left = rect[0];
                rectBitmap.top = rect[1];
                rectBitmap.right = rect[2];
                rectBitmap.bottom = rect[3];
                break;
            case 90:
                rectBitmap.left=mBitmap.getWidth()-rect[3];
                rectBitmap.top=rect[0];
                rectBitmap.right=rectBitmap.left+rectHeight;
                rectBitmap.bottom=rectBitmap.top+rectWidth;
                break;
            case 180:
                rectBitmap.left=mBitmap.getWidth()-rect[2];
                rectBitmap.top= mBitmap.getHeight()-rect[3];
                rectBitmap.right=rectBitmap.left+rectWidth;
                rectBitmap.bottom=rectBitmap.top+rectHeight;
                break;
            case 270:
                rectBitmap.left=rect[1];
                rectBitmap.top=mBitmap.getHeight()-rect[2];
                rectBitmap.right=rectBitmap.left+rectHeight;
                rectBitmap.bottom=rectBitmap.top+rectWidth;
                break;
        }
        rct = rectBitmap;
        setImageBitmap(mBitmap);
        mCropOverlayView.setRotatedCropRect(rectBitmap,mDegreesRotated);
    }


    // Private Methods /////////////////////////////////////////////////////////////////////////////

    /**
     * Initialize the CropImageView by inflating the layout.
     */
    private void init(Context context) {
        matrix=new Matrix();
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View v = inflater.inflate(R.layout.d_crop_image_view, this, true);

        mImageView = (ImageView) v.findViewById(R.id.ImageView_image);
        mCropOverlayView = (CropOverlayView) v.findViewById(R.id.CropOverlayView);
    }

    /**
     * Determines the specs for the onMeasure function. Calculates the width or height
     * depending on the mode.
     *
     * @param measureSpecMode The mode of the measured width or height.
     * @param measureSpecSize The size of the measured width or height.
     * @param desiredSize     The desired size of the measured width or height.
     * @return The final size of the width or height.
     */
    private static int getOnMeasureSpec(int measureSpecMode, int measureSpecSize, int desiredSize) {

        int spec;
        if (measureSpecMode == MeasureSpec.EXACTLY) {
            // Must be this size
            spec = measureSpecSize;
        } else if (measureSpecMode == MeasureSpec.AT_MOST) {
            // Can't be bigger than.
            spec = Math.min(desiredSize, measureSpecSize);
        } else {
            // Be whatever you want
            spec = desiredSize;
        }
        return spec;
    }

    Bitmap scaleBitmap=null;
    public void changeRect(int[] recoRectRect) {
        Rect re = new Rect();
        if (recoRectRect != null) {
            // Folds negative rotations set through setImageDegrees or setmDegreesRotated into
            // 0..270 before the mapping below. Other values that match no case leave re as
            // (0,0,0,0).
            switch (mDegreesRotated) {
                case 0:
                    mDegreesRotated = 0;
                    break;
                case -90:
                    mDegreesRotated = 270;
                    break;
                case -180:
                    mDegreesRotated = 180;
                    break;
                case -270:
                    mDegreesRotated = 90;
                    break;
            }
            // The static newRect now refers to the caller's array, so later writes through either
            // reference affect both.
            CropImageView.newRect=recoRectRect;
            int rectWidth=recoRectRect[2]-recoRectRect[0];
            int rectHeight=recoRectRect[3]-recoRectRect[1];
            switch (mDegreesRotated) {
                case 0:
                    re.left = recoRectRect[0];
                    re.top = recoRectRect[1];
                    re.right = recoRectRect[2];
                    re.bottom = recoRectRect[3];
                    break;
                case 90:
                    re.left=mBitmap.getWidth()-recoRectRect[3];
                    re.top=recoRectRect[0];
                    re.right=re.left+rectHeight;
                    re.bottom=re.top+rectWidth;
                    break;
                case 180:
                    re.left=mBitmap.getWidth()-recoRectRect[2];
                    re.top= mBitmap.getHeight()-recoRectRect[3];
                    re.right=re.left+rectWidth;
                    re.bottom=re.top+rectHeight;
                    break;
                case 270:
                    re.left=recoRectRect[1];
                    re.top=mBitmap.getHeight()-recoRectRect[2];
                    re.right=re.left+rectHeight;
                    re.bottom=re.top+rectWidth;
                    break;
            }

            recoRect = getScreenImageRect(re);
        } else {

            // With no rect given, the static newRect is reused with its left and top reset to 0.
            // The crop area becomes the whole displayed image.
            recoRectRect = newRect;
            recoRectRect[0] = 0;
            recoRectRect[1] = 0;
            bitmapRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap.getWidth(), mBitmap.getHeight(), mLayoutWidth, mLayoutHeight);
            mCropOverlayView.setBitmapRect(bitmapRect);
            recoRect = bitmapRect;
        }
        mCropOverlayView.changeRect(recoRect, mDegreesRotated);

    }

    /**
     * These are static, so both rects are shared by every CropImageView.
     */
    private static Rect recoRect;
    private static Rect bitmapRect;
    private float scaleFactorWidth=1.0F;
   private float scaleFactorHeight=1.0F;

    /**
     * Maps a rect in mBitmap pixels to view coordinates. Example: a 2000-pixel-wide bitmap
     * displayed 1000 wide from left 40 has factor 2, so x 600 becomes 340. It also replaces the
     * shared static bitmapRect and updates the overlay.
     */
    public Rect getScreenImageRect(Rect rct) {
        bitmapRect = ImageViewUtil.getBitmapRectCenterInside(mBitmap.getWidth(), mBitmap.getHeight(), mLayoutWidth, mLayoutHeight);
        mCropOverlayView.setBitmapRect(bitmapRect);
        float actualImageWidth = mBitmap.getWidth();
        float displayedImageWidth = bitmapRect.width();
        float scaleFactorWidth = actualImageWidth / displayedImageWidth;
        // Get the scale factor between the actual Bitmap dimensions and the displayed dimensions for height.
        float actualImageHeight = mBitmap.getHeight();
        float displayedImageHeight = bitmapRect.height();
        float scaleFactorHeight = actualImageHeight / displayedImageHeight;

        int left = (int) (rct.left / scaleFactorWidth) + bitmapRect.left;
        int top = (int) (rct.top / scaleFactorHeight) + bitmapRect.top;
        int right = (int) (rct.right / scaleFactorWidth) + bitmapRect.left;
        int bottom = (int) (rct.bottom / scaleFactorHeight) + bitmapRect.top;

        Rect re = new Rect(left, top, right, bottom);
        return re;
    }

    /**
     * Reverses the offset and scaleRatio from the last onMeasure, turning the overlay's four
     * corner points back into original bitmap pixels. x is at even indices and y at odd.
     * bitmapRect is static, so the offset comes from whichever instance set it last.
     */
    public float[] getCropImageRect(){
        float rectRatio[]=new float[8];
        float re[]=mCropOverlayView.getmCropRect();
        rectRatio[0]=(re[0]-bitmapRect.left)/scaleRatio;
        rectRatio[1]=(re[1]-bitmapRect.top)/scaleRatio;
        rectRatio[2]=(re[2]-bitmapRect.left)/scaleRatio;
        rectRatio[3]=(re[3]-bitmapRect.top)/scaleRatio;
        rectRatio[4]=(re[4]-bitmapRect.left)/scaleRatio;
        rectRatio[5]=(re[5]-bitmapRect.top)/scaleRatio;
        rectRatio[6]=(re[6]-bitmapRect.left)/scaleRatio;
        rectRatio[7]=(re[7]-bitmapRect.top)/scaleRatio;
        return  rectRatio;
    }
}
