/*
 * Exercises the chart library the way a drawing program calls it: scales that range themselves,
 * data sources with float columns, regressions, moving averages, ObservableList notices, brushes
 * and vectors. Sale rows feed the data sources, and the columns read their amount field by name.
 * Bars and Heights form a minimal chart. Bars fills each new Heights frame with the amounts mapped
 * through the value scale, and Heights blends its values one by one, so the last test can watch an
 * animation advance on Robolectric's main looper. Each test builds its own objects, so no state
 * passes between tests.
 */
package com.norvania;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PointF;
import android.graphics.RadialGradient;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.os.Looper;
import android.view.animation.LinearInterpolator;

import com.norvania.data.FloatColumn;
import com.norvania.data.UniformDataSource;
import com.norvania.graphics.Brush;
import com.norvania.graphics.LinearGradientBrush;
import com.norvania.graphics.RadialGradientBrush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.graphics.SweepGradientBrush;
import com.norvania.math.LinearRegression;
import com.norvania.math.sequences.CumulativeMovingAverage;
import com.norvania.math.sequences.SimpleMovingAverage;
import com.norvania.motionframwork.IFrame;
import com.norvania.scales.LinearScale;
import com.norvania.scales.LogarithmicScale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;

/** The chart library, as a program that draws charts calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.norvania")
public class ChartLibraryTest
{
    /** A row of data, read by the columns through its public field. */
    public static class Sale
    {
        /**
         * Public so that a column registered as "amount" can read it; a NaN amount is left out of
         * a column's count, minimum, maximum and sum.
         */
        public float amount;

        Sale(float amount)
        {
            this.amount = amount;
        }
    }

    /**
     * Builds one Sale per amount, in the order given, in a mutable list, so tests can later
     * insert, remove and set rows.
     */
    private static List<Sale> sales(float... amounts)
    {
        List<Sale> sales = new ArrayList<Sale>();
        for (float amount : amounts)
        {
            sales.add(new Sale(amount));
        }
        return sales;
    }

    @Test
    public void scalesRangeThemselvesMapValuesAndPickBrushes()
    {
        LinearScale linear = new LinearScale();
        // The lambda is the whole data extent the scale sees, here 3 to 97.
        linear.addScaleable(scale -> new float[] { 3, 97 });
        assertTrue(linear.doAutoRange());
        // 3 to 97 widens to 0 to 100, so 25 scales to 0.25 and 0.5 unscales to 50.
        assertEquals(0, linear.actualMinimumValue(), 0);
        assertEquals(100, linear.actualMaximumValue(), 0);
        assertEquals(0.25f, linear.scaledValue(25), 1e-6);
        assertEquals(50, linear.unscaledValue(0.5f), 1e-6);
        assertFalse("an unchanged range tells no one", linear.doAutoRange());
        linear.setMinimumValue(10);
        // The auto range spans 100, and that span is kept above the fixed minimum: 10 + 100 = 110.
        assertEquals("a fixed minimum puts the maximum a nice span above it", 110, linear.actualMaximumValue(), 0);
        assertEquals("and is the actual minimum", 10, linear.actualMinimumValue(), 0);
        assertFalse(linear.doAutoRange());

        LogarithmicScale log = new LogarithmicScale();
        log.addScaleable(scale -> new float[] { 3, 450 });
        assertTrue(log.doAutoRange());
        // 3 to 450 widens to whole decades, 1 to 1000, which is three decades; 10 is one decade
        // in, at 1/3, and 2/3 maps back to 10^2 = 100.
        assertEquals(1, log.actualMinimumValue(), 0);
        assertEquals(1000, log.actualMaximumValue(), 1e-3);
        assertEquals(1 / 3f, log.scaledValue(10), 1e-6);
        assertEquals(100, log.unscaledValue(2 / 3f), 1e-3);
        LogarithmicScale capped = new LogarithmicScale();
        capped.addScaleable(scale -> new float[] { 3, 450 });
        capped.setMaximumValue(100);
        assertEquals("a fixed maximum puts the minimum whole decades below it", 1, capped.actualMinimumValue(), 1e-6);
        assertEquals(100, capped.actualMaximumValue(), 0);
        // Capped at 100, the range 1 to 100 spans two decades, so 10 sits halfway, at 0.5.
        assertEquals(0.5f, capped.scaledValue(10), 1e-6);

        List<Object> told = new ArrayList<Object>();
        // Records the new value of each brushes change, so told counts the setBrushes calls
        // checked below.
        linear.addPropertyChangeListener("brushes", change -> told.add(change.getNewValue()));
        linear.setBrushes(Arrays.<Brush>asList(new SolidColorBrush(Color.RED), new SolidColorBrush(Color.BLUE)));
        assertEquals(Color.RED, linear.brush(0).getColor());
        assertEquals(Color.BLUE, linear.brush(1).getColor());
        // 0.5 lies between the two brushes and blends red and blue into magenta, as createPalette
        // does; -3 clamps to the first brush, and NaN gets no brush at all.
        assertEquals(Color.MAGENTA, linear.brush(0.5f).getColor());
        assertEquals(Color.RED, linear.brush(-3).getColor());
        assertNull(linear.brush(Float.NaN));
        // Two equal brushes still make a new list, and it fires a second notice.
        linear.setBrushes(Arrays.<Brush>asList(new SolidColorBrush(Color.GREEN), new SolidColorBrush(Color.GREEN)));
        assertEquals("a new brush list is answered from", Color.GREEN, linear.brush(0).getColor());
        assertEquals(Color.GREEN, linear.brush(0.5f).getColor());
        assertEquals("each new brush list is told", 2, told.size());
        linear.setBrushes(Arrays.<Brush>asList(new SolidColorBrush(Color.CYAN)));
        assertEquals("one brush paints every value", Color.CYAN, linear.brush(0.3f).getColor());
    }

    @Test
    public void aFloatColumnKeepsItsFiguresThroughEveryChange()
    {
        // One NaN among four rows: the column counts 3 numbers, with minimum 2, maximum 9 and sum
        // 5 + 2 + 9 = 16.
        List<Sale> rows = sales(5, Float.NaN, 2, 9);
        UniformDataSource source = new UniformDataSource();
        source.setItemsSource(rows);
        FloatColumn amount = source.registerFloatColumn("amount");
        assertEquals(3, amount.numberCount());
        assertEquals(2, amount.minimum(), 0);
        assertEquals(9, amount.maximum(), 0);
        assertEquals(16, amount.sum(), 0);

        rows.add(1, new Sale(1));
        // The list changes first and the source is told after, as insert(index, count); the column
        // then takes in 1, giving count 4, minimum 1 and sum 17.
        source.insert(1, 1);
        assertEquals(4, amount.numberCount());
        assertEquals(1, amount.minimum(), 0);
        assertEquals(17, amount.sum(), 0);

        rows.remove(1);
        // Removing the row that held the minimum makes the column look again through the rows
        // left, and it finds 2.
        source.remove(1, 1);
        assertEquals("the removed minimum is found again", 2, amount.minimum(), 0);
        assertEquals(16, amount.sum(), 0);

        rows.set(0, new Sale(30));
        // Row 0 goes from 5 to 30, so the sum becomes 30 + 2 + 9 = 41.
        source.update(0, 1);
        assertEquals(30, amount.maximum(), 0);
        assertEquals(41, amount.sum(), 0);
        rows.set(1, new Sale(3));
        // Row 1 goes from NaN to 3, so the count rises from 3 to 4.
        source.update(1, 1);
        assertEquals(4, amount.numberCount());

        // After a reset the figures are unknown; changes then must not pass for them.
        source.reset();
        rows.addAll(sales(7, 8, 6));
        // The rows are now 30, 3, 2, 9, 7, 8 and 6; after the reset the column counts them all
        // again, giving count 7, minimum 2, maximum 30 and sum 65.
        source.insert(4, 3);
        assertEquals(7, amount.numberCount());
        assertEquals(2, amount.minimum(), 0);
        assertEquals(30, amount.maximum(), 0);
        assertEquals(65, amount.sum(), 0);
        source.reset();
        rows.set(1, new Sale(Float.NaN));
        // Row 1 turns to NaN after a reset, and the recount gives 6.
        source.update(1, 1);
        assertEquals(6, amount.numberCount());

        UniformDataSource line = new UniformDataSource();
        line.setItemsSource(sales(3, 5, 7));
        // Positions start at 1: 3, 5 and 7 at x = 1, 2 and 3 fit y = 1 + 2x, returned as intercept
        // then slope.
        assertArrayEquals(new double[] { 1, 2 }, line.registerFloatColumn("amount").linearFit(), 1e-9);
    }

    @Test
    public void aDataSourceTakesAListAnObservableListOrAnyIterable()
    {
        ObservableList<Sale> observed = new ObservableList<Sale>();
        observed.addAll(sales(1, 2));
        UniformDataSource source = new UniformDataSource();
        source.setItemsSource(observed);
        FloatColumn amount = source.registerFloatColumn("amount");
        assertEquals(3, amount.sum(), 0);
        observed.add(new Sale(4));
        assertEquals("a change notice resets the source", 3, source.size());
        assertEquals(7, amount.sum(), 0);

        LinkedHashSet<Sale> set = new LinkedHashSet<Sale>(sales(10, 20));
        source.setItemsSource(set);
        assertEquals(2, source.size());
        assertEquals(30, amount.sum(), 0);
        Sale added = new Sale(5);
        set.add(added);
        assertEquals("a copied iterable is read again only when told", 30, amount.sum(), 0);
        source.insert(2, 1);
        assertSame(added, source.get(2));
        assertEquals(35, amount.sum(), 0);

        observed.add(new Sale(100));
        assertEquals("a detached source no longer resets it", 35, amount.sum(), 0);
        source.deregisterColumn(amount);
        assertTrue(source.registerFloatColumn("amount") != amount);
    }

    @Test
    public void regressionsFitAndEvaluate()
    {
        List<Float> line = Arrays.asList(3f, 5f, Float.NaN, 9f);
        // The NaN keeps its position, x = 3, so 3, 5 and 9 sit at x = 1, 2 and 4, on y = 1 + 2x;
        // evaluating at 5 gives 11.
        double[] fit = LinearRegression.linearFit(line, false);
        assertEquals(1, fit[0], 1e-9);
        assertEquals(2, fit[1], 1e-9);
        assertEquals(11, LinearRegression.linearEvaluate(fit, 5), 1e-9);
        // A single number is too few for a line, so the fit gives null.
        assertNull(LinearRegression.linearFit(Arrays.asList(Float.NaN, 4f), false));
        // A constant y over any x fits a slope of 0.
        double[] xy = LinearRegression.linearFit(Arrays.asList(0f, 1f, 2f), Arrays.asList(1f, 1f, 1f), true);
        assertEquals(0, xy[1], 1e-9);

        List<Float> squares = Arrays.asList(1f, 4f, 9f, 16f, 25f);
        // Coefficients come in rising power, so {0, 0, 1} is y = x^2, and evaluating at 6 gives
        // 36.
        assertArrayEquals(new double[] { 0, 0, 1 }, LinearRegression.quadraticFit(squares, true), 1e-6);
        assertEquals(36, LinearRegression.quadraticEvaluate(LinearRegression.quadraticFit(squares, true), 6), 1e-6);
        // Only 3 at x = 1 and 7 at x = 3 remain, and those two points fit y = 1 + 2x.
        assertArrayEquals("too few points for the order fit a lower one", new double[] { 1, 2 },
                LinearRegression.quadraticFit(Arrays.asList(3f, Float.NaN, 7f), false), 1e-9);
        // Three points for a cubic fall back to the quadratic y = x^2.
        assertArrayEquals(new double[] { 0, 0, 1 }, LinearRegression.cubicFit(Arrays.asList(1f, 4f, 9f), true), 1e-6);

        List<Float> power = new ArrayList<Float>();
        List<Float> exponential = new ArrayList<Float>();
        List<Float> logarithmic = new ArrayList<Float>();
        for (int x = 1; x <= 6; x++)
        {
            // Exact curves at x = 1 to 6: 3x^2, 2e^(0.5x) and 4 + 2 ln x, whose fits should return
            // those constants.
            power.add((float) (3 * Math.pow(x, 2)));
            exponential.add((float) (2 * Math.exp(0.5 * x)));
            logarithmic.add((float) (4 + 2 * Math.log(x)));
        }
        double[] powerFit = LinearRegression.powerLawFit(power, true);
        assertEquals(3, powerFit[0], 1e-4);
        assertEquals(2, powerFit[1], 1e-4);
        // 3 * 5^2 = 75; the exponential curve at 7 is 2e^3.5, and the logarithmic one at 10 is 4 +
        // 2 ln 10.
        assertEquals(75, LinearRegression.powerLawEvaluate(powerFit, 5), 1e-2);
        double[] expFit = LinearRegression.exponentialFit(exponential, true);
        assertEquals(2, expFit[0], 1e-4);
        assertEquals(0.5, expFit[1], 1e-5);
        assertEquals(2 * Math.exp(3.5), LinearRegression.exponentialEvaluate(expFit, 7), 1e-2);
        double[] logFit = LinearRegression.logarithmicFit(logarithmic, true);
        assertEquals(4, logFit[0], 1e-4);
        assertEquals(2, logFit[1], 1e-4);
        assertEquals(4 + 2 * Math.log(10), LinearRegression.logarithmicEvaluate(logFit, 10), 1e-3);
    }

    @Test
    public void movingAveragesEvaluateACandidateAndPushIt()
    {
        // evaluate scores a candidate without keeping it, and push commits the last candidate
        // evaluated.
        SimpleMovingAverage window = new SimpleMovingAverage(3, false);
        window.evaluate(1);
        window.push();
        window.evaluate(2);
        window.push();
        // The window holds 1 and 2, and the candidate 3 gives (1 + 2 + 3) / 3 = 2; after the push,
        // 2, 3 and the candidate 4 give 3.
        assertEquals(2, window.evaluate(3), 1e-6);
        window.push();
        assertEquals("the oldest value leaves the window", 3, window.evaluate(4), 1e-6);
        SimpleMovingAverage strict = new SimpleMovingAverage(3, true);
        strict.evaluate(4);
        strict.push();
        // 4 is the only pushed value; the candidate 10 leaves the answer at 4.
        assertEquals("a strict window not yet full gives the mean so far", 4, strict.evaluate(10), 1e-6);
        SimpleMovingAverage filling = new SimpleMovingAverage(5, false);
        filling.evaluate(4);
        filling.push();
        // The window of 5 holds 4, and with the candidate 2 it averages 3.
        assertEquals("a window not yet full averages the values it holds", 3, filling.evaluate(2), 1e-6);

        CumulativeMovingAverage all = new CumulativeMovingAverage();
        assertEquals(2, all.evaluate(2), 1e-6);
        all.push();
        assertEquals(3, all.evaluate(4), 1e-6);
        all.push();
        // A NaN candidate leaves the mean at 3, and pushing it adds nothing, so 2, 4 and 6 then
        // average 4.
        assertEquals(3, all.evaluate(Float.NaN), 1e-6);
        all.push();
        assertEquals(4, all.evaluate(6), 1e-6);
    }

    @Test
    public void anObservableListTellsEachChange()
    {
        ObservableList<String> list = new ObservableList<String>();
        List<String> told = new ArrayList<String>();
        list.addObserver((o, arg) -> {
            ObservableList.CollectionChangedArgs change = (ObservableList.CollectionChangedArgs) arg;
            // Each notice is written as action@position:old>new, with the action as a number.
            told.add(change.action + "@" + change.position + ":" + change.oldItem + ">" + change.newItem);
        });
        list.add("a");
        list.add(0, "b");
        list.set(1, "c");
        list.remove("b");
        list.remove(0);
        list.addAll(Arrays.asList("x", "y"));
        list.clear();
        // Traced: add a, insert b at 0, set position 1 from a to c, remove b, remove c; addAll
        // adds no entry of its own, and clear gives one entry with action 0 and no items.
        assertEquals(Arrays.asList("1@0:null>a", "1@0:null>b", "3@1:a>c", "2@0:b>null", "2@0:c>null", "0@0:null>null"), told);
    }

    @Test
    public void brushesBlendInHsvAndMakeTheirShaders()
    {
        // Three steps from red to blue pass through magenta halfway, a blend of hue rather than of
        // the RGB channels.
        List<Brush> palette = Brush.createPalette(new SolidColorBrush(Color.RED), new SolidColorBrush(Color.BLUE), 3);
        assertEquals(Arrays.asList(Color.RED, Color.MAGENTA, Color.BLUE),
                Arrays.asList(palette.get(0).getColor(), palette.get(1).getColor(), palette.get(2).getColor()));

        LinearGradientBrush linear = new LinearGradientBrush();
        linear.setColors(new int[] { Color.RED, Color.BLUE });
        linear.setPositions(new float[] { 0, 1 });
        Shader first = linear.getShader();
        assertTrue(first instanceof LinearGradient);
        // The shader is kept until a property changes; a new end point makes a new one.
        assertSame(first, linear.getShader());
        linear.setEndPoint(new PointF(1, 1));
        assertNotSame(first, linear.getShader());

        RadialGradientBrush radial = new RadialGradientBrush();
        radial.setColors(new int[] { Color.RED, Color.BLUE });
        assertTrue(radial.getShader() instanceof RadialGradient);
        Brush evenly = Brush.fromAHSVInterpolation(radial, new SolidColorBrush(Color.WHITE), 0.5f);
        // Blending a radial gradient with a solid brush gives another radial gradient, as the cast
        // shows.
        assertNull("evenly spaced stops stay so", ((RadialGradientBrush) evenly).getPositions());

        SweepGradientBrush sweep = new SweepGradientBrush();
        sweep.setColors(new int[] { Color.RED, Color.GREEN, Color.BLUE });
        Shader swept = sweep.getShader();
        assertTrue(swept instanceof SweepGradient);
        assertSame(swept, sweep.getShader());
        sweep.setCenter(new PointF(0, 0));
        // A new centre replaces the kept sweep shader, as a new end point does for the linear one.
        assertNotSame(swept, sweep.getShader());

        Brush between = Brush.fromAHSVInterpolation(linear, new SolidColorBrush(Color.WHITE), 0.5f);
        assertTrue(between instanceof LinearGradientBrush);
        // Blending with a solid brush keeps the gradient's type and its number of colours.
        assertEquals(2, ((LinearGradientBrush) between).getColors().length);
    }

    @Test
    public void vectorsCrossDotAndMeasureAngles()
    {
        // x cross y is z; 1*3 + 2*1 + 3*2 = 11.
        assertArrayEquals(new float[] { 0, 0, 1 }, Vector3D.crossProduct(new float[] { 1, 0, 0 }, new float[] { 0, 1, 0 }), 0);
        assertEquals(11, Vector3D.dotProduct(new float[] { 1, 2, 3 }, new float[] { 3, 1, 2 }), 0);
        // The angle comes in degrees; (3, 0, 4) has length 5, so it normalises to (0.6, 0, 0.8).
        assertEquals(90, Vector3D.angleBetween(new float[] { 1, 0, 0 }, new float[] { 0, 0, 2 }), 1e-9);
        assertArrayEquals(new float[] { 0.6f, 0, 0.8f }, Vector3D.normalize(new float[] { 3, 0, 4 }), 1e-6f);
    }

    /** A chart whose frames are bar heights on the value scale, as a program writes one. */
    static class Bars extends ValueListView
    {
        /**
         * Counts prepareFrame calls, which the last test uses to check how many new frames were
         * built.
         */
        int prepared;

        Bars(Context context)
        {
            super(context);
            ctor(context, null);
        }

        @Override
        public IFrame newFrame()
        {
            return new Heights();
        }

        @Override
        protected void prepareFrame(IFrame prevFrame, IFrame nextFrame)
        {
            prepared++;
            // Writes each row's amount, mapped through the value scale, into the new frame; the
            // frame has one slot per row, so set never grows the list.
            Heights next = (Heights) nextFrame;
            for (int i = 0; i < next.size(); i++)
            {
                next.values.set(i, getValueScale().scaledValue(((Sale) uniformDataSource.get(i)).amount));
            }
        }

        @Override
        public void onDrawFrame(Canvas canvas)
        {
        }

        /**
         * currFrame is the frame being displayed, which the animation fills through lerp.
         */
        List<Float> shown()
        {
            return ((Heights) currFrame).values;
        }
    }

    static class Heights implements IFrame
    {
        final List<Float> values = new ArrayList<Float>();

        @Override
        public void lerp(IFrame start, IFrame end, float amount)
        {
            // Writes into this frame the point amount of the way from start to end, value by
            // value; from 0 to 1 at amount 0.5 gives 0.5.
            for (int i = 0; i < values.size(); i++)
            {
                float from = ((Heights) start).values.get(i);
                values.set(i, from + (((Heights) end).values.get(i) - from) * amount);
            }
        }

        @Override
        public void add(int index, int count)
        {
            // Inserts count zeros at index, so new bars start at the bottom of the scale.
            for (int i = 0; i < count; i++)
            {
                values.add(index, 0f);
            }
        }

        @Override
        public void remove(int index, int count)
        {
            // Removes at the same index count times, because each removal shifts the later values
            // down.
            for (int i = 0; i < count; i++)
            {
                values.remove(index);
            }
        }

        @Override
        public int size()
        {
            return values.size();
        }
    }

    @Test
    public void aValueListViewBindsItsDataAndAnimatesToEachNewFrame()
    {
        Bars bars = new Bars(RuntimeEnvironment.getApplication());
        bars.setInterpolator(new LinearInterpolator());
        LinearScale scale = new LinearScale();
        bars.setValueScale(scale);
        ObservableList<Sale> data = new ObservableList<Sale>();
        data.addAll(sales(10, 20, 40));
        bars.setDataSource(data);
        bars.setValueMember("amount");
        assertSame(data, bars.getDataSource());
        // Binding the data gives the frame one slot per row and sets the scale to exactly 10 to
        // 40.
        assertEquals(3, bars.shown().size());
        assertEquals(10, scale.actualMinimumValue(), 0);
        assertEquals(40, scale.actualMaximumValue(), 0);

        Canvas canvas = new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888));
        // The first draw prepares one frame and starts the animation, using the PERFORMANCE hint
        // while it runs.
        bars.draw(canvas);
        assertEquals(1, bars.prepared);
        assertEquals(RenderingHintType.PERFORMANCE, bars.getRenderingHint());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        // After 700 ms the third bar is partway from 0 to 1.
        float halfway = bars.shown().get(2);
        assertTrue(String.valueOf(halfway), halfway > 0.2f && halfway < 0.8f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        bars.draw(canvas);
        // Once the animation is over, 10, 20 and 40 on a 10 to 40 scale come to 0, 1/3 and 1, and
        // the hint is back to QUALITY.
        assertEquals(Arrays.asList(0f, 1 / 3f, 1f), bars.shown());
        assertEquals(RenderingHintType.QUALITY, bars.getRenderingHint());

        data.add(new Sale(80));
        // The add notice grows the frame and raises the scale maximum to 80 before any draw.
        assertEquals(4, bars.shown().size());
        assertEquals(80, scale.actualMaximumValue(), 0);
        bars.draw(canvas);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        bars.draw(canvas);
        assertEquals(2, bars.prepared);
        // The next draw prepares a second frame, and 80 ends at the top of the scale, at 1.
        assertEquals(1f, bars.shown().get(3), 1e-6);
    }
}
