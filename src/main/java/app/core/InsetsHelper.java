/*
 * Static one-line wrappers that forward to platform APIs: WindowInsets.Builder creation and its
 * setters, PropertyMapper registration for layout inspection, a named Binder and ViewPager2
 * attribute saving. Each method makes a single call and keeps no state. Callers therefore control
 * the order, such as creating a builder with newBuilder or newBuilderFrom before applying insets
 * to it.
 */
package app.core;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Insets;
import android.os.Binder;
import android.util.AttributeSet;
import android.view.DisplayCutout;
import android.view.WindowInsets;
import android.view.inspector.PropertyMapper;

import androidx.viewpager2.widget.ViewPager2;

public abstract class InsetsHelper {

    /**
     * 将系统手势插图应用到 WindowInsets.Builder
     */
    public static void applySystemGestureInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setSystemGestureInsets(insets);
    }

    /**
     * 将强制系统手势插图应用到 WindowInsets.Builder
     */
    public static void applyMandatorySystemGestureInsets(
            WindowInsets.Builder builder, Insets insets) {
        builder.setMandatorySystemGestureInsets(insets);
    }

    /**
     * 将可点击元素插图应用到 WindowInsets.Builder
     */
    public static void applyTappableElementInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setTappableElementInsets(insets);
    }

    /**
     * 向 PropertyMapper 添加字幕属性
     */
    public static int mapSubtitle(
            PropertyMapper propertiesMapper, int attrId) {
        // Returns the id PropertyMapper assigns to "subtitle"; the caller keeps it to report the
        // value later through a PropertyReader.
        return propertiesMapper.mapObject("subtitle", attrId);
    }

    public static Binder createWindowAreaBinder() {
        // Each call creates a new Binder carrying this descriptor string, so two results are
        // distinct objects.
        return new Binder("WINDOW_AREA_REAR_DISPLAY");
    }

    /**
     * 创建一个新的 WindowInsets.Builder
     */
    public static WindowInsets.Builder newBuilder() {
        return new WindowInsets.Builder();
    }

    /**
     * 从已有的 WindowInsets 创建新的 WindowInsets.Builder
     */
    public static WindowInsets.Builder newBuilderFrom(WindowInsets insets) {
        // The builder starts from the values of the given insets, so only setters called
        // afterwards change them.
        return new WindowInsets.Builder(insets);
    }

    /**
     * 将系统窗口插图应用到 WindowInsets.Builder
     */
    public static void applySystemWindowInsets(
            WindowInsets.Builder builder, Insets insets) {
        builder.setSystemWindowInsets(insets);
    }

    /**
     * 将 DisplayCutout 应用到 WindowInsets.Builder
     */
    public static void applyDisplayCutout(WindowInsets.Builder builder, DisplayCutout displayCutout) {
        builder.setDisplayCutout(displayCutout);
    }

    /**
     * 保存样式属性数据供布局检查使用。
     */
    public static void saveStyleableAttributes(
            ViewPager2 viewPager2,
            Context context,
            int[] styleable,
            AttributeSet attrs,
            TypedArray defStyleArray) {
        // Passes 0 for both the default style attribute and the default style resource.
        viewPager2.saveAttributeDataForStyleable(context, styleable, attrs, defStyleArray, 0, 0);
    }

    /**
     * 向 PropertyMapper 添加标题属性
     */
    public static int mapTitle(
            PropertyMapper propertiesMapper, int attrId) {
        return propertiesMapper.mapObject("title", attrId);
    }

    /**
     * 将稳定插图应用到 WindowInsets.Builder
     */
    public static void applyStableInsets(WindowInsets.Builder builder, Insets insets) {
        builder.setStableInsets(insets);
    }

    /**
     * 向 PropertyMapper 添加标题底部边距属性
     */
    public static int mapTitleMarginBottom(
            PropertyMapper propertiesMapper, int attrId) {
        // Registered as an int property, unlike title and subtitle, which are registered as
        // objects.
        return propertiesMapper.mapInt("titleMarginBottom", attrId);
    }
}
