package cn.finalteam.galleryfinal.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * Stand-in for the photo picker library's floating done button (served by no registry): an image
 * button whose background takes the normal colour, and the pressed colour while pressed.
 */
public class FloatingActionButton extends ImageButton {

    private int colorNormal;
    private int colorPressed;

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIcon(int resId) {
        setImageResource(resId);
    }

    public void setColorNormal(int color) {
        colorNormal = color;
        updateBackground();
    }

    public void setColorPressed(int color) {
        colorPressed = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(colorPressed));
        background.addState(new int[0], new ColorDrawable(colorNormal));
        setBackground(background);
    }
}
