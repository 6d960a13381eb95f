import javax.microedition.lcdui.Image;

/**
 * ImageLoader
 *
 * 图片加载与字符串数字转换的辅助方法。
 */
public final class ImageLoader {
    /**
     * 将数字字符串转换为 int；空字符串返回 0。
     *
     * @param text 需要转换的字符串。
     * @return int 转换后的整数值。
     */
    public static final int parseIntOrZero(String text) {
        int value;

        // Blank or whitespace-only text gives 0. A null text throws on trim().
        if (text.trim().length() == 0) {
            value = 0;
        } else {
            // Non-numeric text is not caught here, so Integer.valueOf throws NumberFormatException
            // to the caller.
            value = Integer.valueOf(text);
        }
        return value;
    }

    /**
     * 若图片尚未加载，则从资源路径加载。
     *
     * @param image 可能已加载的图片。
     * @param path 图片资源路径。
     * @return Image 可使用的图片对象。
     */
    public static final Image ensureImage(Image image, String path) {
        // Loading only when null lets a caller keep the image in a field and call this on every
        // paint.
        if (image == null) {
            image = loadImage(path);
        }
        return image;
    }

    /**
     * 加载图片资源；失败时返回 null。
     *
     * @param path 图片资源路径。
     * @return Image 加载到的对象或 null。
     */
    public static final Image loadImage(String path) {
        Image image = null;
        try {
            image = Image.createImage(path);
        } catch (Exception e) {
            System.out.println(
                    new StringBuffer().append("createImage(").append(path).append(")")
                            .append("  ex=").append(e).toString());
        }
        return image;
    }
}
