/*
 * Keeps a float copy of one property of each item in a UniformDataSource and mirrors the source's
 * reset, insert, remove and update calls on that copy. Alongside the values it caches the count of
 * non-NaN values, their minimum, maximum and sum, and eight regression fits. A count of -1, a NaN
 * aggregate or a null fit means unknown; the matching accessor rebuilds it with a full scan on the
 * next read. Edits adjust the aggregates in place where the values involved are known and mark
 * them unknown otherwise, and every edit discards all fits.
 */
package com.norvania.data;

import com.norvania.math.LinearRegression;

import java.util.ArrayList;
import java.util.List;

public class FloatColumn extends DataColumn<Float> {

  /**
   * Set by reset; decides whether insert and remove edit the cached values themselves.
   */
  private boolean localValues = false;
  /**
   * -1 means unknown, so numberCount() recounts on the next read.
   */
  private int     numberCount = -1;
  /**
   * NaN in minimum, maximum or sum means unknown; the accessors rescan.
   */
  private float   minimum     = Float.NaN;
  private float   maximum     = Float.NaN;
  private float   sum         = Float.NaN;

  /**
   * Cached fit coefficients; null means stale, and the accessor recomputes them.
   */
  private double[] linearFit      = null;
  private double[] quadraticFit   = null;
  private double[] cubicFit       = null;
  private double[] quarticFit     = null;
  private double[] quinticFit     = null;
  private double[] logarithmicFit = null;
  private double[] exponentialFit = null;
  private double[] powerLawFit    = null;
  
  public FloatColumn(UniformDataSource source, String column) {
    super(source, column);
  }

  @Override
  public void reset() {
    localValues = true;
    if (values == null) {
      values = new DataArray<Float>();
    }
    // Reuses the existing array: trailing extra entries are dropped first, then the shared prefix
    // is overwritten and any remaining source items are appended.
    int sourceCount = uniformDataSource.size();
    while (sourceCount < size()) {
      values.remove(size() - 1);
    }
    values.ensureCapacity(sourceCount);
    for (int i = 0; i < Math.min(size(), sourceCount); i++) {
      values.set(i, Convert(uniformDataSource.get(i)));
    }
    for (int i = Math.min(size(), sourceCount); i < sourceCount; i++) {
      values.add(Convert(uniformDataSource.get(i)));
    }
    values.trimToSize();

    // Every aggregate becomes unknown and every fit stale, since any value may have changed.
    numberCount    = -1;
    minimum        = Float.NaN;
    maximum        = Float.NaN;
    sum            = Float.NaN;
    linearFit      = null;
    quadraticFit   = null;
    cubicFit       = null;
    quarticFit     = null;
    quinticFit     = null;
    logarithmicFit = null;
    exponentialFit = null;
    powerLawFit    = null;
  }

  @Override
  public void insert(int position, int count) {
    // With a local copy the new items are converted and folded into the aggregates, then spliced
    // in at position in one addAll so later values shift only once; otherwise the values already
    // at those positions are only folded.
    if (localValues) {
      List<Float> newValues = new ArrayList<Float>(count);
      for (int i = 0; i < count; i++) {
        Object valueObj = uniformDataSource.get(position + i);
        float value = Convert(valueObj);
        fold(value);
        newValues.add(value);
      }
      values.addAll(position, newValues);
    } else {
      for (int i = 0; i < count; i++) {
        fold(values.get(position + i));
      }
    }

    // Fits depend on every value and their position, so any insert discards them.
    linearFit      = null;
    quadraticFit   = null;
    cubicFit       = null;
    quarticFit     = null;
    quinticFit     = null;
    logarithmicFit = null;
    exponentialFit = null;
    powerLawFit    = null;
  }

  /**
   * Folds an inserted value into the figures that are known. An unknown count (-1) and, while
   * there are valid values, an unknown (NaN) aggregate stay unknown and are rebuilt by a scan on
   * the next read; with no valid values yet, the first one seeds the aggregates.
   */
  private void fold(float value) {
    if (Float.isNaN(value) || numberCount < 0) {
      return;
    }
    boolean none = numberCount == 0;
    numberCount++;
    // Example: count 2, minimum NaN, value 4 leaves minimum NaN for a rescan; count 0 and minimum
    // NaN makes minimum 4.
    minimum = !Float.isNaN(minimum) ? Math.min(minimum, value) : none ? value : minimum;
    maximum = !Float.isNaN(maximum) ? Math.max(maximum, value) : none ? value : maximum;
    sum = !Float.isNaN(sum) ? sum + value : none ? value : sum;
  }

  @Override
  public void remove(int position, int count) {
    // Each valid removed value lowers the count; an unknown count of -1 only grows more negative
    // and still reads as unknown. A removed value equal to the cached minimum or maximum makes
    // that extreme unknown, because the next one is unknown without a scan.
    if (localValues) {
      for (int i = 0; i < count; i++) {
        float value = values.get(position + i);
        if (!Float.isNaN(value)) {
          numberCount--;
          if (value == minimum) {
            minimum = Float.NaN;
          }
          if (value == maximum) {
            maximum = Float.NaN;
          }
          if (!Float.isNaN(sum)) {
            sum -= value;
          }
        }
      }
      // The end index is exclusive, so exactly count values are removed.
      values.removeRange(position, position + count);
    } else {
      // Without a local copy the removed values cannot be read, so the aggregates become unknown.
      minimum = Float.NaN;
      maximum = Float.NaN;
      sum     = Float.NaN;
    }
    // An empty column has no extremes.
    if (values.size() == 0) {
      minimum = Float.NaN;
      maximum = Float.NaN;
    }
    linearFit      = null;
    quadraticFit   = null;
    cubicFit       = null;
    quarticFit     = null;
    quinticFit     = null;
    logarithmicFit = null;
    exponentialFit = null;
    powerLawFit    = null;
  }

  @Override
  public void update(int position, int count) {
    if (localValues) {
      // calculate new values
      float newMin   = Float.POSITIVE_INFINITY;
      float newMax   = Float.NEGATIVE_INFINITY;
      float oldMin   = Float.POSITIVE_INFINITY;
      float oldMax   = Float.NEGATIVE_INFINITY;
      float sumDelta = 0f;
      for (int i = 0; i < count; i++) {
        // The cached old value and the freshly converted one both feed one net sum delta.
        float oldValue = values.get(position + i);
        float newValue = Convert(uniformDataSource.get(position + i));
        // An unknown count (-1) stays unknown; a known one stays exact.
        if (!Float.isNaN(oldValue)) {
          if (numberCount >= 0) numberCount--;
          oldMin = Math.min(oldMin, oldValue);
          oldMax = Math.max(oldMax, oldValue);
          sumDelta -= oldValue;
        }
        values.set(position + i, newValue);
        if (!Float.isNaN(newValue)) {
          if (numberCount >= 0) numberCount++;
          newMin = Math.min(newMin, newValue);
          newMax = Math.max(newMax, newValue);
          sumDelta += newValue;
        }
      }

      // A lower new minimum replaces the cached one; otherwise, if an old value held the minimum,
      // it becomes unknown. Example: minimum 2, the value 2 updated to 5: newMin 5 is not lower
      // and oldMin equals 2, so minimum becomes NaN. A NaN minimum fails both tests and stays NaN.
      if (newMin < minimum) {
        minimum = newMin;
      } else if (minimum == oldMin) {
        minimum = Float.NaN;
      }
      if (newMax > maximum) {
        maximum = newMax;
      } else if (maximum == oldMax) {
        maximum = Float.NaN;
      }
      // A NaN sum stays unknown and is rebuilt by sum() instead of absorbing the delta.
      if (!Float.isNaN(sum)) {
        sum += sumDelta;
      }
    } else {
      // Without a local copy the old values are unknown, so the aggregates are rebuilt on read.
      minimum = Float.NaN;
      maximum = Float.NaN;
      sum     = Float.NaN;
    }
    linearFit      = null;
    quadraticFit   = null;
    cubicFit       = null;
    quarticFit     = null;
    quinticFit     = null;
    logarithmicFit = null;
    exponentialFit = null;
    powerLawFit    = null;
  }

  /**
   * A null or non-Float property value becomes NaN, which marks a missing value in every count,
   * extreme, sum and fit.
   */
  private float Convert(Object valueObj) {
    Object result = property.get(valueObj);
    return result != null && result instanceof Float ? (Float)result : Float.NaN;
  }
  
  /**
   * Counts the non-NaN values in one pass and caches the result until an edit makes it unknown
   * again.
   */
  public int numberCount() {
    if (numberCount < 0) {
      numberCount = 0;
      for (int i = 0; i < values.size(); i++) {
        if (!Float.isNaN(values.get(i))) {
          numberCount++;
        }
      }
    }
    return numberCount;
  }

  /**
   * Rescans only when the minimum is unknown and a valid value exists; an empty or all-NaN column
   * returns NaN.
   */
  public float minimum() {
    if (Float.isNaN(minimum) && numberCount() > 0) {
      // Starting at positive infinity lets the first valid value win.
      minimum = Float.POSITIVE_INFINITY;
      for (int i = 0, size = size(); i < size; i++) {
        float value = values.get(i);
        if (!Float.isNaN(value)) {
          minimum = Math.min(minimum, value);
        }
      }
    }
    return minimum;
  }

  public float maximum() {
    if (Float.isNaN(maximum) && numberCount() > 0) {
      maximum = Float.NEGATIVE_INFINITY;
      for (int i = 0, size = size(); i < size; i++) {
        Float value = values.get(i);
        if (!Float.isNaN(value)) {
          maximum = Math.max(maximum, value);
        }
      }
    }
    return maximum;
  }

  /**
   * An empty or all-NaN column yields NaN rather than 0.
   */
  public float sum() {
    if (Float.isNaN(sum) && numberCount() > 0) {
      sum = 0f;
      for (int i = 0, size = size(); i < size; i++) {
        float value = values.get(i);
        if (!Float.isNaN(value)) {
          sum += value;
        }
      }
    }
    return sum;
  }

  /**
   * The flag tells LinearRegression whether every value is valid, with no NaN gaps; the result
   * stays cached until the next edit.
   */
  public double[] linearFit() {
    if (linearFit == null) {
      linearFit = LinearRegression.linearFit(values, size() == numberCount());
    }
    return linearFit;
  }

  public double[] quadraticFit() {
    if (quadraticFit == null) {
      quadraticFit = LinearRegression.quadraticFit(values, size() == numberCount());
    }
    return quadraticFit;
  }

  public double[] cubicFit() {
    if (cubicFit == null) {
      cubicFit = LinearRegression.cubicFit(values, size() == numberCount());
    }
    return cubicFit;
  }

  public double[] quarticFit() {
    if (quarticFit == null) {
      quarticFit = LinearRegression.quarticFit(values, size() == numberCount());
    }
    return quarticFit;
  }

  public double[] quinticFit() {
    if (quinticFit == null) {
      quinticFit = LinearRegression.quinticFit(values, size() == numberCount());
    }
    return quinticFit;
  }

  public double[] logarithmicFit() {
    if (logarithmicFit == null) {
      logarithmicFit = LinearRegression.logarithmicFit(values, size() == numberCount());
    }
    return logarithmicFit;
  }

  public double[] exponentialFit() {
    if (exponentialFit == null) {
      exponentialFit = LinearRegression.exponentialFit(values, size() == numberCount());
    }
    return exponentialFit;
  }

  /**
   * Cached like the other fits and cleared by reset, insert, remove and update.
   */
  public double[] powerLawFit() {
    if (powerLawFit == null) {
      powerLawFit = LinearRegression.powerLawFit(values, size() == numberCount());
    }
    return powerLawFit;
  }
}
