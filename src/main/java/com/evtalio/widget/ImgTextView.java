/*
 * Compound LinearLayout that shows an icon beside a title, both taken from XML attributes. The
 * two-argument constructor inflates the child layout into this view and keeps the itText string
 * and itSrc resource id in fields. onFinishInflate, which runs after construction, then finds the
 * two children and applies those values. The other two constructors neither inflate nor read
 * attributes.
 */
package com.evtalio.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtalio.homemodule.R;

public class ImgTextView extends LinearLayout {

    private ImageView iconView;
    private TextView titleView;
    private int iconResId;
    private String text;

    public ImgTextView(Context context) {
        super(context);
    }

    public ImgTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.image_textview, this, true);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImgTextView);
        text = typedArray.getString(R.styleable.ImgTextView_itText);
        // Falls back to 0 when itSrc is absent; text is null when itText is absent.
        iconResId = typedArray.getResourceId(R.styleable.ImgTextView_itSrc, 0);
        typedArray.recycle();

    }

    public ImgTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        iconView = (ImageView) findViewById(R.id.iv_textview_left);
        titleView = (TextView) findViewById(R.id.iv_textview_title);
        iconView.setImageResource(iconResId);
        titleView.setText(text);
    }
}
