/*
 * Notice banner built on ViewFlipper that cycles through text entries with in and out animations.
 * Attributes read once in the constructor set the flip interval, an optional animation duration,
 * the text size and colour, and the animation pair. A single string is split into width-sized
 * pieces after the first layout pass, while a list is used as given. Both paths store into notices
 * and post startAnimation, which rebuilds the children and starts flipping. Each finished
 * in-animation prepares the next child, cycling currentIndex and reusing up to three child views,
 * whose tag holds the index reported to the click listener.
 */
package com.evtalio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.AnimRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.evtalio.homemodule.R;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {
    /**
     * Milliseconds between flips, passed to setFlipInterval at the end of initAttributes.
     */
    private int interval = 3000;
    /**
     * True only when mvAnimDuration is given; then setAnimations overrides the loaded animations'
     * durations with animDuration.
     */
    private boolean hasAnimDuration = false;
    private int animDuration = 1000;
    /**
     * Kept in sp: an mvTextSize dimension arrives in pixels and is converted with pxToSp.
     * prepareText also divides the width in dp by this value to get characters per piece.
     */
    private int textSize = 14;
    private int textColor = 0xFFFFFFFF;
    private boolean singleLine = false;
    private int gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
    private boolean hasDirection = false;
    private int direction = DIRECTION_BOTTOM_TO_TOP;


    private static final int DIRECTION_BOTTOM_TO_TOP = 0;
    private static final int DIRECTION_TOP_TO_BOTTOM = 1;
    private static final int DIRECTION_RIGHT_TO_LEFT = 2;
    private static final int DIRECTION_LEFT_TO_RIGHT = 3;

    private static final int ALIGN_LEFT = 0;
    private static final int ALIGN_CENTER = 1;
    private static final int ALIGN_RIGHT = 2;


    @AnimRes
    private int inAnimRes = R.anim.anim_bottom_in;
    @AnimRes
    private int outAnimRes = R.anim.anim_top_out;

    /**
     * Current entries; replaced by reference in setNotices, and cleared then refilled in
     * prepareText.
     */
    private List<? extends CharSequence> notices = new ArrayList<>();

    private OnItemClickListener onItemClickListener;


    public interface OnItemClickListener {
        void onItemClick(int position, View textView);
    }

    /**
     * Index into notices of the most recently prepared child view; stored as that view's tag.
     */
    private int currentIndex;
    private Context context;

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initAttributes(context, attrs, 0);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MarqueeViewStyle, defStyleAttr, 0);
        interval = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvInterval, interval);
        // hasValue is read separately because getInteger alone cannot tell a given value from the
        // default.
        hasAnimDuration = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvAnimDuration);
        animDuration = typedArray.getInteger(R.styleable.MarqueeViewStyle_mvAnimDuration, animDuration);
        singleLine = typedArray.getBoolean(R.styleable.MarqueeViewStyle_mvSingleLine, false);
        if (typedArray.hasValue(R.styleable.MarqueeViewStyle_mvTextSize)) {
            // getDimension returns pixels; e.g. 16sp at scaledDensity 3 gives 48px, and pxToSp
            // turns it back into 16.
            textSize = (int) typedArray.getDimension(R.styleable.MarqueeViewStyle_mvTextSize, textSize);
            textSize = pxToSp(textSize);
        }
        textColor = typedArray.getColor(R.styleable.MarqueeViewStyle_mvTextColor, textColor);
        int align = typedArray.getInt(R.styleable.MarqueeViewStyle_mvGravity, ALIGN_LEFT);
        switch (align) {
            case ALIGN_LEFT:
                gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
                break;
            case ALIGN_CENTER:
                gravity = Gravity.CENTER;
                break;
            case ALIGN_RIGHT:
                gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
                break;
        }

        hasDirection = typedArray.hasValue(R.styleable.MarqueeViewStyle_mvDirection);
        direction = typedArray.getInt(R.styleable.MarqueeViewStyle_mvDirection, direction);
        if (hasDirection) {
            switch (direction) {
                case DIRECTION_BOTTOM_TO_TOP:
                    inAnimRes = R.anim.anim_bottom_in;
                    outAnimRes = R.anim.anim_top_out;
                    break;
                case DIRECTION_TOP_TO_BOTTOM:
                    inAnimRes = R.anim.anim_top_in;
                    outAnimRes = R.anim.anim_bottom_out;
                    break;
                // The right-to-left and left-to-right cases set nothing, so they keep the
                // bottom-in, top-out pair assigned at field initialization.
                case DIRECTION_RIGHT_TO_LEFT:
                    break;
                case DIRECTION_LEFT_TO_RIGHT:
                    break;
            }
        }else {
            inAnimRes = R.anim.anim_bottom_in;
            outAnimRes = R.anim.anim_top_out;
        }

        typedArray.recycle();
        // Only the interval is applied now; the animations are loaded later in setAnimations.
        setFlipInterval(interval);
    }


    public void showNotice(String notice) {
        showNoticeAnim(notice, inAnimRes, outAnimRes);
    }


    public void showNoticeAnim(final String notice, @AnimRes final int inAnim, @AnimRes final int outAnim) {
        if (!TextUtils.isEmpty(notice)) {
            // Waits for a layout pass because prepareText needs the measured width. The listener
            // removes itself first, so it runs once per call. An empty or null notice does
            // nothing.
            getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // removeOnGlobalLayoutListener exists from API 16; older versions use the
                    // deprecated spelling.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    } else {
                        getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    }
                    prepareText(notice, inAnim, outAnim);
                }
            });
        }
    }

    private void prepareText(String notice, @AnimRes int inAnim, @AnimRes int outAnim) {
        int length = notice.length();
        int pxToDp = pxToDp(getWidth());
        // A width that rounds to 0 dp throws instead of producing zero-length pieces.
        if (pxToDp == 0) {
            throw new RuntimeException("Please set the width of MarqueeView !");
        }

        // Characters per piece are approximated as width in dp over text size in sp. For example,
        // 720px at density 2 is 360dp, and 360 / 14 gives 25, so a 60-character notice becomes
        // pieces 0–25, 25–50 and 50–60.
        int pieceLength = pxToDp / textSize;
        List pieces = new ArrayList<>();
        if (length <= pieceLength) {
            pieces.add(notice);
        } else {
            // Ceiling division: a leftover shorter than pieceLength becomes one more piece.
            int count = length / pieceLength + (length % pieceLength != 0 ? 1 : 0);
            for (int i = 0; i < count; i++) {
                String piece = notice.substring(i * pieceLength, (i + 1) * pieceLength >= length ? length : (i + 1) * pieceLength);
                pieces.add(piece);
            }
        }

        if (notices == null) {
            notices = new ArrayList<>();
        }

        // Clears the list in place, so a list passed earlier to setNotices is emptied and refilled
        // too.
        notices.clear();
        notices.addAll(pieces);
        scheduleStart(inAnim, outAnim);
    }


    /**
     * Shows the notices with the default in and out animations.
     */
    public void showNotices(List<? extends CharSequence> infos) {
        showNoticesAnim(infos, inAnimRes, outAnimRes);
    }

    public void showNoticesAnim(List<? extends CharSequence> infos, @AnimRes int inAnim, @AnimRes int outAnim) {
        if (!isListEmpty(infos)) {
            // Restarts only when the new list's string form differs, so re-sending the same
            // entries keeps the flipper running. A null or empty list is ignored.
            if (notices == null || !notices.toString().equals(infos.toString())) {
                setNotices(infos);
                scheduleStart(inAnim, outAnim);
            }
        }
    }

    private void scheduleStart(@AnimRes final int inAnim, @AnimRes final int outAnim) {
        // post runs startAnimation on a later main-thread pass rather than inside the caller.
        invalidate();
        post(new Runnable() {
            @Override
            public void run() {
                startAnimation(inAnim, outAnim);
            }
        });
    }

    private void startAnimation(@AnimRes int inAnim, @AnimRes int outAnim) {
        // Starting over: all children are dropped and index 0 is shown first, so each restart
        // begins at the first notice.
        removeAllViews();
        clearAnimation();
        currentIndex = 0;
        View view = createNoticeView(notices.get(currentIndex));
        addView(view);

        if (notices.size() > 0) {
            setAnimations(inAnim, outAnim);
            startFlipping();
        }

        // The listener attaches to the in-animation set just above, so it fires as each child
        // comes in.
        if (getInAnimation() != null) {
            getInAnimation().setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Each finished in-animation readies the next notice, wrapping to 0 after the
                    // last: a new child while there are fewer than three, else the reused one. The
                    // flipper always has a following child.
                    currentIndex++;
                    if (currentIndex >= notices.size()) {
                        currentIndex = 0;
                    }
                    View view = createNoticeView(notices.get(currentIndex));
                    if (view.getParent() == null) {
                        addView(view);

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }

    /**
     * Text containing "---" fills two text views with the layout's own styling. Plain text gets
     * the configured size and colour. Three or more parts leave both views as they were, empty in
     * a new view. The child after the one shown is reused once there, so the flipper holds at most
     * three notice views.
     */
    private View createNoticeView(CharSequence notice) {
        View tv = getChildAt((getDisplayedChild() + 1) % 3);
        if (tv == null) {
            tv = LayoutInflater.from(context).inflate(R.layout.layout_custom, null);
        }
        String str = notice.toString();
        // split drops trailing empty strings, so a---- style text such as a--- yields one part and
        // is shown whole as plain text, while ---b yields two parts with an empty first part.
        String[] split = str.split("---");
        TextView tv1 = (TextView) tv.findViewById(R.id.tv_1);
        TextView tv2 = (TextView) tv.findViewById(R.id.tv_2);
        if (split.length == 1) {
            tv1.setTextColor(textColor);
            tv1.setTextSize(textSize);
            tv1.setText(notice);
        } else if (split.length == 2) {
            tv1.setText(split[0]);
            tv2.setText(split[1]);
        }

        tv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // getPosition reads the tag of the child displayed at click time, not
                    // necessarily the tag of v.
                    onItemClickListener.onItemClick(getPosition(), v);
                }
            }
        });
        // The tag is read back by getPosition; it is currentIndex as of this call.
        tv.setTag(currentIndex);
        return tv;
    }

    /**
     * Unboxes the current child's Integer tag set in createNoticeView.
     */
    public int getPosition() {
        return (int) getCurrentView().getTag();
    }


    public List<? extends CharSequence> getNotices() {
        return notices;
    }


    /**
     * Keeps the caller's list itself; prepareText may later clear and refill it.
     */
    public void setNotices(List<? extends CharSequence> notices) {
        this.notices = notices;
    }


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Loads fresh animations from the resource ids on each start; mvAnimDuration, when given,
     * replaces both durations.
     */
    private void setAnimations(@AnimRes int inAnim, @AnimRes int outAnim) {
        Animation animIn = AnimationUtils.loadAnimation(getContext(), inAnim);
        if (hasAnimDuration) {
            animIn.setDuration(animDuration);
        }
        setInAnimation(animIn);
        Animation animOut = AnimationUtils.loadAnimation(getContext(), outAnim);
        if (hasAnimDuration) {
            animOut.setDuration(animDuration);
        }
        setOutAnimation(animOut);

    }


    /**
     * Rounds to nearest: 44px at scaledDensity 3 is 14.67, and adding 0.5 then truncating gives
     * 15.
     */
    public int pxToSp(float pxValue) {
        final float fontScale = getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * Same rounding with plain density: 720px at 2.0 gives 360.
     */
    public int pxToDp(float pxValue) {
        final float scale = getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public <T> boolean isListEmpty(List<T> list) {
        return list == null || list.size() == 0;
    }
}
