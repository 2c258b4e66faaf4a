/*
 * An example of the com.norvania chart library: a data source over a list, a float column bound
 * to one property of its items, a linear scale ranged from that column, and a linear fit.
 * Run from the project's root: mvn -q compile && java -cp target/classes examples/ChartExample.java
 */
import com.norvania.data.FloatColumn;
import com.norvania.data.UniformDataSource;
import com.norvania.math.LinearRegression;
import com.norvania.scales.LinearScale;

import java.util.ArrayList;
import java.util.List;

public class ChartExample
{
    public static class Month
    {
        public float sales;

        Month(float sales)
        {
            this.sales = sales;
        }
    }

    public static void main(String[] args)
    {
        List<Month> months = new ArrayList<Month>();
        // Six months with minimum 12, maximum 29 and sum 123 (12+15+19+22+26+29).
        for (float sales : new float[] { 12, 15, 19, 22, 26, 29 })
        {
            months.add(new Month(sales));
        }
        UniformDataSource source = new UniformDataSource();
        source.setItemsSource(months);
        // The column reads the items' property of this name, here Month's public field sales.
        FloatColumn column = source.registerFloatColumn("sales");

        LinearScale scale = new LinearScale();
        // The scale takes its range from what its scaleables report, so it gets the column's
        // minimum and maximum only once doAutoRange runs after this.
        scale.addScaleable(s -> new float[] { column.minimum(), column.maximum() });
        scale.doAutoRange();

        double[] fit = column.linearFit();
        System.out.printf("%d values: minimum %.1f, maximum %.1f, sum %.1f%n", column.numberCount(), column.minimum(),
                column.maximum(), column.sum());
        System.out.printf("scale %.1f to %.1f: 22 sits at %.2f of it%n", scale.actualMinimumValue(), scale.actualMaximumValue(),
                scale.scaledValue(22));
        System.out.printf("linear fit: sales = %.2f + %.2f x month, so month 7 gives %.1f%n", fit[0], fit[1],
                LinearRegression.linearEvaluate(fit, 7));
    }
}
