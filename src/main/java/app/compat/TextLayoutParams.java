/*
 * Holds text layout settings and defines value equality over them, reading paint attributes live
 * from the stored TextPaint. equals, hashCode and toString each branch on API level. Break
 * strategy and hyphenation frequency take part in equals only from API 23, and from API 24 the
 * locale list replaces the single text locale. The second constructor takes all four values from a
 * PrecomputedText.Params.
 */
package app.compat;

import android.os.Build;
import android.text.PrecomputedText;
import android.text.TextDirectionHeuristic;
import android.text.TextPaint;
import android.text.TextUtils;

import java.util.Objects;

// Text layout parameters: the paint, text direction, break strategy and hyphenation frequency.
public final class TextLayoutParams
{
    /**
     * The reference is stored as given, so later changes to this paint change the results of
     * equals, hashCode and toString.
     */
    public final TextPaint paint;
    /**
     * equals compares this by reference (==).
     */
    public final TextDirectionHeuristic direction;
    public final int breakStrategy;
    public final int hyphenationFrequency;

    public TextLayoutParams(final TextPaint paint, final TextDirectionHeuristic textDir, final int strategy, final int frequency)
    {
        // On API 29 and up the arguments are also passed to a PrecomputedText.Params.Builder. Its
        // build() result is not kept, so the fields below are the only stored values.
        if(Build.VERSION.SDK_INT >= 29)
        {
            new PrecomputedText.Params.Builder(paint).setBreakStrategy(strategy).
                    setHyphenationFrequency(frequency).setTextDirection(textDir).build();
        }
        this.paint = paint;
        this.direction = textDir;
        this.breakStrategy = strategy;
        this.hyphenationFrequency = frequency;
    }

    @Override
    public final boolean equals(final Object object)
    {
        if(object == this)
            return true;
        else if(!(object instanceof TextLayoutParams))
            return false;
        else
        {
            TextLayoutParams other = (TextLayoutParams)object;
            // Every paint attribute here must match exactly, floats included, so text sizes 14.0
            // and 14.000001 count as different.
            if((
                    Build.VERSION.SDK_INT < 23 || this.breakStrategy == other.breakStrategy && this.hyphenationFrequency == other.hyphenationFrequency) &&
                    this.paint.getTextSize() == other.paint.getTextSize() &&
                    this.paint.getTextScaleX() == other.paint.getTextScaleX() &&
                    this.paint.getTextSkewX() == other.paint.getTextSkewX() &&
                    this.paint.getLetterSpacing() == other.paint.getLetterSpacing() &&
                    TextUtils.equals(this.paint.getFontFeatureSettings(), other.paint.getFontFeatureSettings()) &&
                    this.paint.isElegantTextHeight() == other.paint.isElegantTextHeight() &&
                    this.paint.getFlags() == other.paint.getFlags()
            )
            {
                // From API 24 whole locale lists are compared; earlier levels compare only the
                // single text locale.
                boolean equalLocaleList = true;
                if(Build.VERSION.SDK_INT >= 24)
                {
                    if(!other.paint.getTextLocales().equals(this.paint.getTextLocales()))
                        equalLocaleList = false;
                }
                else if(!this.paint.getTextLocale().equals(other.paint.getTextLocale()))
                    equalLocaleList = false;

                // Typefaces match when both are null or when they are equal. The text direction
                // must be the same heuristic object.
                if(equalLocaleList &&
                        (this.paint.getTypeface() != null
                        ? this.paint.getTypeface().equals(other.paint.getTypeface())
                        : other.paint.getTypeface() == null)
                        && this.direction == other.direction)
                {
                    return true;
                }
                return false;
            }
            return false;
        }
    }

    @Override
    public final int hashCode()
    {
        // Uses the same API-24 split as equals, hashing the locale list there and the single
        // locale before.
        // Below API 23 it leaves out break strategy and hyphenation frequency, as equals does.
        return Build.VERSION.SDK_INT >= 24 ? Objects.hash(
                this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(),
                this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocales(), this.paint.getTypeface(),
                this.paint.isElegantTextHeight(), this.direction, this.breakStrategy, this.hyphenationFrequency)
            : Objects.hash(
                this.paint.getTextSize(), this.paint.getTextScaleX(), this.paint.getTextSkewX(),
                this.paint.getLetterSpacing(), this.paint.getFlags(), this.paint.getTextLocale(), this.paint.getTypeface(),
                this.paint.isElegantTextHeight(), this.direction, Build.VERSION.SDK_INT >= 23 ? this.breakStrategy : 0,
                Build.VERSION.SDK_INT >= 23 ? this.hyphenationFrequency : 0);
    }

    @Override
    public final String toString()
    {
        StringBuilder result = new StringBuilder();
        result.append("{");
        result.append("textSize=" + this.paint.getTextSize());
        result.append(", textScaleX=" + this.paint.getTextScaleX());
        result.append(", textSkewX=" + this.paint.getTextSkewX());
        result.append(", letterSpacing=" + this.paint.getLetterSpacing());
        result.append(", elegantTextHeight=" + this.paint.isElegantTextHeight());
        if(Build.VERSION.SDK_INT >= 24)
            result.append(", textLocale=" + this.paint.getTextLocales());
        else
            result.append(", textLocale=" + this.paint.getTextLocale());
        result.append(", typeface=" + this.paint.getTypeface());
        // Font variation settings are listed only from API 26.
        if(Build.VERSION.SDK_INT >= 26)
            result.append(", variationSettings=" + this.paint.getFontVariationSettings());
        result.append(", textDir=" + this.direction);
        result.append(", breakStrategy=" + this.breakStrategy);
        result.append(", hyphenationFrequency=" + this.hyphenationFrequency);
        result.append("}");
        return result.toString();
    }

    /**
     * Takes the paint, direction, break strategy and hyphenation frequency from the given params
     * through their getters.
     */
    public TextLayoutParams(PrecomputedText.Params params)
    {
        this.paint = params.getTextPaint();
        this.direction = params.getTextDirection();
        this.breakStrategy = params.getBreakStrategy();
        this.hyphenationFrequency = params.getHyphenationFrequency();
    }
}
