package faceengine;

import android.graphics.Rect;
import android.graphics.YuvImage;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

/**
 * Stand-in for the platform's JPEG encoder of camera frames (YuvImage.compressToJpeg is native and
 * Robolectric has none), which the face capture uses to turn the kept frames into images: the
 * frame's luma plane, as a grey JPEG of the requested rectangle.
 */
@Implements(YuvImage.class)
public class ShadowYuvImage {
    @RealObject
    private YuvImage yuvImage;

    @Implementation
    protected boolean compressToJpeg(Rect rectangle, int quality, OutputStream stream) {
        byte[] data = yuvImage.getYuvData();
        BufferedImage image = new BufferedImage(rectangle.width(), rectangle.height(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < rectangle.height(); y++) {
            for (int x = 0; x < rectangle.width(); x++) {
                int luma = data[(rectangle.top + y) * yuvImage.getWidth() + rectangle.left + x] & 0xFF;
                image.setRGB(x, y, luma * 0x010101);
            }
        }
        try {
            return ImageIO.write(image, "jpeg", stream);
        } catch (IOException e) {
            return false;
        }
    }
}
