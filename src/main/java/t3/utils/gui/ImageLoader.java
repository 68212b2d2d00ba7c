package t3.utils.gui;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.DecorationOverlayIcon;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.pmw.tinylog.Logger;

/**
 * Loads images from the classpath. Images are cached for the life of the program and are shared,
 * so callers must never dispose them.
 */
public final class ImageLoader {

    private static final Map<String, Image> images = new HashMap<>();
    private static final Map<String, Image> overlays = new HashMap<>();

    private ImageLoader() {
    }

    /**
     * @param path absolute classpath path, e.g. "/t3/utils/fc/16x16/copy.png"
     * @return the image, or null (logged) when there is no such resource
     */
    public static synchronized Image getImage(String path) {
        Image image = images.get(path);
        if (image == null) {
            try (InputStream in = ImageLoader.class.getResourceAsStream(path)) {
                if (in == null) {
                    Logger.warn("Image not found: {}", path);
                    return null;
                }
                image = new Image(Display.getDefault(), in);
                images.put(path, image);
            } catch (Exception e) {
                Logger.warn(e, "Cannot load image {}", path);
                return null;
            }
        }
        return image;
    }

    /**
     * The base image with the image at overlayPath drawn over its bottom-right corner.
     */
    public static synchronized Image overlay(Image base, String overlayPath) {
        Image top = getImage(overlayPath);
        if (base == null || top == null) {
            return base;
        }
        String key = System.identityHashCode(base) + ":" + overlayPath;
        Image image = overlays.get(key);
        if (image == null) {
            image = new DecorationOverlayIcon(base, ImageDescriptor.createFromImage(top), IDecoration.BOTTOM_RIGHT)
                    .createImage();
            overlays.put(key, image);
        }
        return image;
    }
}
