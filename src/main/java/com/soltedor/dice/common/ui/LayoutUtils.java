package com.soltedor.dice.common.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TableRow;

/**
 * Layout parameters shared by the UI.
 */
public final class LayoutUtils
{

    /**
     * A width and height pair for a view's layout parameters.
     */
    public enum Layout
    {
        WidthWrap_HeightWrap(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT),
        WidthFill_HeightWrap(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        private final int width;
        private final int height;

        Layout(int width, int height)
        {
            this.width = width;
            this.height = height;
        }

        /**
         * Gives the view TableRow layout parameters of this width and height.
         */
        public void applyTableRowParams(View view)
        {
            view.setLayoutParams(new TableRow.LayoutParams(width, height));
        }
    }

}
