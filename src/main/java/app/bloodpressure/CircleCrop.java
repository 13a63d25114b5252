/*
 * Copies a bitmap into a new ARGB_8888 bitmap of the same size, drawing only inside the largest
 * circle centred on it, with an anti-aliased, shadow-layered paint. The centre and radius use
 * integer halves, so a 101 by 80 image gets centre (50, 40) and radius 40.
 */
package app.bloodpressure;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

public class CircleCrop
{
    public static Bitmap getCroppedBitmap(Bitmap bitmap)
    {
        int width,height  = 0;
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        Bitmap outputBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        paint.setShadowLayer(5.0f, 5.0f, 5.0f, 0xff000000);
        Path path = new Path();
        path.addCircle((float)(width/2)
                , (float)(height/2) ,(float) Math.min((width/2), (height/2))
                , Path.Direction.CCW);


        Canvas canvas = new Canvas(outputBitmap);
        canvas.clipPath(path);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return outputBitmap;
    }

}
