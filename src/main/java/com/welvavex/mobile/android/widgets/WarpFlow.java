package com.welvavex.mobile.android.widgets;

import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * The Class WarpFlow is a custom component which implements what amounts to a coverflow view.
 */
public class WarpFlow extends Gallery {
    
    /** Whether this warpflow is enabled. */
    private final boolean enabled;
    /** The coverflowCenterX. */
    private int coverflowCenterX;
    /** The coverflowCenterY. */
    private int coverflowCenterY;
    /** The filter for the unselected view. */
    private ColorFilter unselectedFilter;
    /** The filter for the selected view. */
    private ColorFilter selectedFilter;
    /**
     * Instantiates a new warp flow.
     *
     * @param context the context
     */
    public WarpFlow(Context context) {
        super(context);
        enabled = true;
        // Without this, Gallery never calls getChildStaticTransformation.
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Instantiates a new warp flow.
     *
     * @param context the context
     * @param attrs the attributes
     */
    public WarpFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        enabled = true;
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Instantiates a new warp flow.
     *
     * @param context the context
     * @param attrs the attributes
     * @param defStyle the default style
     */
    public WarpFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        enabled = true;
        this.setStaticTransformationsEnabled(true);
    }

    /**
     * Override to create warp transformation.
     *
     * @param child the child
     * @param t the transformation
     * @return true, if successful
     */
    @Override
    protected boolean getChildStaticTransformation(View child,
            Transformation t) {

        // Only horizontal distance to the centre counts; coverflowCenterY is not used here.
        final int childCenterX = child.getLeft() + child.getWidth() / 2;

        final int distance = Math.abs(childCenterX - coverflowCenterX);

        t.clear();
        t.setTransformationType(Transformation.TYPE_MATRIX);
        // Every child must be an ImageView with a drawable, or the cast or the filter call fails.
        transformImageView((ImageView) child, t, distance);

        return true;
    }

    /**
     * Warp the given image by scaling it down with its distance from the center.
     */
    private void transformImageView(
            ImageView imageView, Transformation t, int distance) {
        final Matrix imageMatrix = t.getMatrix();

        final float imgWidth = imageView.getWidth();
        final float imgHeight = imageView.getHeight();

        final float max_scale = 1f;
        final float min_scale = 0.4f;
        // The scale falls linearly from 1 at the centre to 0.4 at 1.5 image widths away, then
        // stays at 0.4. For example, width 100 and distance 75 gives 0.4 + 0.6 * 0.5 = 0.7.
        float scale = min_scale + (max_scale - min_scale) * (1f - Math.min(1f, distance*1f/(imgWidth*1.5f)));

        imageMatrix.setScale(scale, scale);
        // Shifting by half the lost size keeps the scaled image centred. Width 100 at scale 0.7
        // shifts by 15.
        imageMatrix.postTranslate(imgWidth/2 * (1-scale), imgHeight/2 * (1 - scale));

        
        // The filter is set on the drawable itself. A null filter clears any earlier one.
        if (imageView != this.getSelectedView())  {
            imageView.getDrawable().setColorFilter(unselectedFilter);
        } else {
            imageView.getDrawable().setColorFilter(selectedFilter);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // This is the centre of the area inside the padding. It stays 0 until the first size
        // change.
        coverflowCenterX = (getWidth() - getPaddingLeft() - getPaddingRight()) / 2
                + getPaddingLeft();

        coverflowCenterY = (getHeight() - getPaddingTop() - getPaddingBottom()) / 2
                + getPaddingTop();
        super.onSizeChanged(w, h, oldw, oldh);
    }

    public void setSelectedFilter(ColorFilter selectedFilter) {
        this.selectedFilter = selectedFilter;
    }
    
    public void setUnselectedFilter(ColorFilter unselectedFilter) {
        this.unselectedFilter = unselectedFilter;
    }

}
