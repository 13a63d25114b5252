/*
 * Holds a profile bitmap and three pixel radii, for the picture and a small and a big button, for
 * callers to set and read; the constructor seeds them with 225, 60 and 70 before its attribute and
 * setup steps. draw runs the platform SurfaceView drawing and then throws, so this view is not
 * meant to reach a draw pass.
 */
package com.obdarix.healthlete.raldetra.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.SurfaceView;

import raldetra.ui.adapters.PlaceholderAdapter;

public class ProfileView extends SurfaceView {
    private Bitmap profilePicture;
    private int radius;

    private int smallButtonRadius;
    private int bigButtonRadius;
    /**
     * No code in this class assigns this field, so the getter returns null.
     */
    private PlaceholderAdapter profileViewAdapter;

    public ProfileView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.profilePicture = null;
        // Pixel defaults that stay in place unless a setter changes them.
        this.radius = 225;
        this.smallButtonRadius = 60;
        this.bigButtonRadius = 70;

        initAttributes(context, attrs);

        initialize();
    }

    private void initialize() {
    }

    public PlaceholderAdapter getProfileViewAdapter() {
        return profileViewAdapter;
    }

    public void setProfileViewAdapter(PlaceholderAdapter profileViewAdapter) {
        // The adapter is not stored
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    @Override
    public void draw(Canvas canvas) {
        // The platform drawing runs before the exception is thrown.
        super.draw(canvas);
        new Paint();
        // Drawing the profile is not supported and always fails
        throw new NullPointerException();
    }

    public int getRadius() {
        return radius;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public int getSmallButtonRadius() {
        return smallButtonRadius;
    }

    public void setSmallButtonRadius(int smallButtonRadius) {
        this.smallButtonRadius = smallButtonRadius;
    }

    public int getBigButtonRadius() {
        return bigButtonRadius;
    }

    public void setBigButtonRadius(int bigButtonRadius) {
        this.bigButtonRadius = bigButtonRadius;
    }

    public Bitmap getProfilePicture() {
        return profilePicture;
    }

    public void setProfilePicture(Bitmap profilePicture) {
        this.profilePicture = profilePicture;
    }
}
