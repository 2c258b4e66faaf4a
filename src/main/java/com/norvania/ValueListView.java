/*
 * Abstract chart view that keeps three frames (previous, current and next) sized to a
 * UniformDataSource's item count, and animates the current frame between the other two. Each
 * setter stores a changed value and passes it to onPropertyUpdate, which fires a
 * PropertyChangeSupport event and then applies side effects for the data source, value member and
 * value scale. Data changes resize the frames, re-range the value scale and request an animated
 * redraw. onDraw then rotates the frames, the subclass's prepareFrame fills the target, and a
 * Ticker advances the interpolation until the duration has passed.
 */
package com.norvania;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;

import com.norvania.data.FloatColumn;
import com.norvania.data.UniformDataSource;
import com.norvania.graphics.Brush;
import com.norvania.graphics.SolidColorBrush;
import com.norvania.motionframwork.IFrame;
import com.norvania.motionframwork.IMotionFramework;
import com.norvania.motionframwork.IMotionFramework.InterpolationState;
import com.norvania.scales.IScale;
import com.norvania.scales.IScaleable;
import com.norvania.scales.Scale;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Observable;
import java.util.Observer;

/**
 * Subclasses supply frames through newFrame, fill them in prepareFrame and paint the current one
 * in onDrawFrame.
 */
public abstract class ValueListView extends View {
	public static interface LabelFormatter {
		public String format(ValueListView valueListView, Object item);
	}
	
	public static final String outlinePropertyName = "Outline";
	public static final String brushPropertyName = "Brush";
	public static final String labelFormatterPropertyName = "labelFormatter";
	protected static final String interpolatorPropertyName = "interpolator";
	protected static final String interpolationDurationPropertyName = "interpolationDuration";

	public static final String thicknessPropertyName = "thickness";

	protected static final String labelTextSizePropertyName = "LabelTextSize";
	protected static final String labelTypefacePropertyName = "LabelTypeface";
	protected static final String labelBrushPropertyName = "LabelBrush";
	protected static final String valueScalePropertyName = "ValueScale";
	
	/**
	 * onPropertyUpdate matches these names with ==, which works because every setter passes these
	 * same constants.
	 */
	private static final String dataSourcePropertyName = "DataSource";	
	private static final String valueMemberPropertyName = "ValueMember"; 	

	private PropertyChangeSupport propertyChangeSupport;

	public ValueListView(Context context) {
		super(context);
	}

	public ValueListView(Context context, AttributeSet attr) {
		super(context, attr);
	}

	public ValueListView(Context context, AttributeSet attr, int style) {
		super(context, attr, style);
	}

	/**
	 * None of the constructors here calls this. Until it runs, propertyChangeSupport and the
	 * frames are null, so any setter would fail. newFrame runs here on the subclass, so whatever
	 * it needs must already be set. The observer casts each notification argument to UpdateArgs.
	 */
	protected void ctor(Context context, AttributeSet attr) {
		this.propertyChangeSupport = new PropertyChangeSupport(this);

		this.prevFrame = newFrame();
		this.currFrame = newFrame();
		this.nextFrame = newFrame();

		this.uniformDataSource.addObserver(new Observer() {
			@Override
			public void update(Observable observable, Object arg) {
				onDataUpdate((UniformDataSource.UpdateArgs) arg);
			}
		});
	}

	/**
	 * OvershootInterpolator returns values above 1 near the end before settling at 1, so frames
	 * briefly move past the target. With null, the ticker uses linear progress.
	 */
	private Interpolator interpolator = new OvershootInterpolator();

	public void setInterpolator(Interpolator value) {
		Interpolator oldValue = interpolator;

		if (oldValue != value) {
			interpolator = value;

			onPropertyUpdate(interpolatorPropertyName, oldValue, value);
		}
	}

	public Interpolator getInterpolator() { return this.interpolator; }

	private long interpolationDuration = 1500;

	public void setInterpolationDuration(long value) {
		if (value < 0) throw new IllegalArgumentException();

		long oldValue = interpolationDuration;

		if (oldValue != value) {
			interpolationDuration = value;

			onPropertyUpdate(interpolationDurationPropertyName, oldValue, value);
		}
	}
	
	public long getInterpolationDuration() { return this.interpolationDuration; }

	private Brush brush = null;

	public void setBrush(Brush value) {
		Brush oldValue = brush;
		
		if (oldValue != value) {
			brush = value;
			
			onPropertyUpdate(brushPropertyName, oldValue, value);
		}
	}

	public Brush getBrush() { return this.brush; }

	private Brush outline = new SolidColorBrush(Color.WHITE);

	public void setOutline(Brush value) {
		Brush oldValue = outline;

		if (oldValue != value) {
			outline = value;

			onPropertyUpdate(outlinePropertyName, oldValue, value);
		}
	}

	public Brush getOutline() { return this.outline; }

	private float thickness = 2;

	public void setThickness(float value) {
		// Rejects negatives and NaN; positive infinity is accepted.
		if (value < 0 || Float.isNaN(value)) throw new IllegalArgumentException();

		float oldValue = thickness;

		if (oldValue != value) {
			thickness = value;

			onPropertyUpdate(thicknessPropertyName, oldValue, value);
		}
	}

	public float getThickness() { return this.thickness; }
	
	private float labelTextSize = 14;
	
	public void setLabelTextSize(float value) {
		// Zero is allowed; NaN, infinities and negatives are rejected.
		if (Float.isNaN(value) || Float.isInfinite(value) || value < 0)
			throw new IllegalArgumentException();
		
		float oldValue = labelTextSize;
		
		if (oldValue != value) {
			labelTextSize = value;
			
			onPropertyUpdate(labelTextSizePropertyName, oldValue, value);
		}
	}

	public float getLabelTextSize() { return this.labelTextSize; }
	
	private Typeface labelTypeface = Typeface.DEFAULT;

	public void setLabelTypeface(Typeface value) {
		if (value == null) throw new IllegalArgumentException();

		Typeface oldValue = labelTypeface;

		if (oldValue != value) {
			labelTypeface = value;

			onPropertyUpdate(labelTypefacePropertyName, oldValue, value);
		}
	}

	public Typeface getLabelTypeface() { return this.labelTypeface; }
	
	private Brush labelBrush = new SolidColorBrush(Color.WHITE);

	public void setLabelBrush(Brush value) {
		Brush oldValue = labelBrush;

		if (oldValue != value) {
			labelBrush = value;

			onPropertyUpdate(labelBrushPropertyName, oldValue, value);
		}
	}

	public Brush getLabelBrush() { return this.labelBrush; }
	
	private Iterable dataSource = null;
	
	public void setDataSource(Iterable value) {
		// The check is made against the stored field, but the reported old value comes from
		// uniformDataSource. The source itself is handed over in onPropertyUpdate.
		if (dataSource != value) {
			Iterable oldValue = uniformDataSource.getItemsSource();
			dataSource = value;
			onPropertyUpdate(dataSourcePropertyName, oldValue, value);
		}
	}
	
	/**
	 * Reads back from uniformDataSource, not from the field.
	 */
	public Iterable getDataSource() { 
		return this.uniformDataSource.getItemsSource(); 
	}
	
	private String valueMember;
	
	public void setValueMember(String value) {
		String oldValue = valueMember;
		
		// Compared by reference, so an equal but distinct string still counts as a change and
		// re-registers the column.
		if (value != oldValue) {			
			valueMember = value;			
			onPropertyUpdate(valueMemberPropertyName, oldValue, value);
		}
	}
	
	public String getValueMember() { return this.valueMember; }
	
	private Scale valueScale = null;

	public void setValueScale(Scale value) {
		Scale oldValue = valueScale;

		if (oldValue != value) {
			valueScale = value;
			
			onPropertyUpdate(valueScalePropertyName, oldValue, value);
		}
	}

	public Scale getValueScale() { return this.valueScale; }
	
	private LabelFormatter labelFormatter = null;

	public void setLabelFormatter(LabelFormatter value) {
		LabelFormatter oldValue = labelFormatter;

		if (oldValue != value) {
			labelFormatter = value;
			
			onPropertyUpdate(labelFormatterPropertyName, oldValue, value);
		}
	}

	public LabelFormatter getLabelFormatter() { return this.labelFormatter; }	
		
	/**
	 * Forwards change notices from the value scale to onScaleUpdate, an empty hook for subclasses.
	 */
	protected final IScale.Observer scaleObserver = new IScale.Observer() {
		@Override
		public void update(IScale scale, Object arg) {
			onScaleUpdate(scale);
		}
	};
	
	protected void onScaleUpdate(IScale scale) {}

	protected final IScaleable scaleable = new IScaleable() {
		@Override
		public float[] range(IScale scale) {
			return onScaleRange(scale);
		}};
		
	/**
	 * Supplies the column's minimum and maximum only when the value scale asks and a value column
	 * exists; in every other case it returns null.
	 */
	protected float[] onScaleRange(IScale scale) {
		if (scale == valueScale && valueColumn != null) {
			return new float[] { valueColumn.minimum(), valueColumn.maximum() };
		} else {
			return null;
		}
	}
	
	/**
	 * Created at field initialisation, before ctor registers its observer.
	 */
	protected final UniformDataSource uniformDataSource = new UniformDataSource();

	protected FloatColumn valueColumn;
	
	/**
	 * Callers report changes to the items by start position and count; each call forwards to the
	 * matching UniformDataSource operation.
	 */
	public void notifyDataAdd(int position, int count) {
		uniformDataSource.insert(position, count);
	}
	
	public void notifyDataRemove(int position, int count) {
		uniformDataSource.remove(position, count);
	}
	
	public void notifyDataUpdate(int position, int count) {
		uniformDataSource.update(position, count);
	}
	
	public void notifyDataReset() {
		uniformDataSource.reset();
	}
		
	public void addPropertyChangeListener(PropertyChangeListener listener) { 
		propertyChangeSupport.addPropertyChangeListener(listener); 
	}

	public void addPropertyChangeListener(String property, PropertyChangeListener listener) { 
		propertyChangeSupport.addPropertyChangeListener(property, listener); 
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
		propertyChangeSupport.removePropertyChangeListener(property, listener);
	}

	/**
	 * Listeners are notified before the side effects below run, so they see the new field value
	 * while the data source, column and scale wiring are still the old ones.
	 */
	protected void onPropertyUpdate(String property, Object oldValue, Object newValue) {
		propertyChangeSupport.firePropertyChange(property, oldValue, newValue);

		if (property == dataSourcePropertyName) {
			this.uniformDataSource.setItemsSource(this.dataSource);
		} else if (property == valueMemberPropertyName) { 
			// The old column is dropped before registering the new one; a null member leaves no
			// column.
			this.uniformDataSource.deregisterColumn(this.valueColumn);			
			
			if (this.valueMember != null) {				
				this.valueColumn = 
						this.uniformDataSource.registerFloatColumn(this.valueMember);
			} else {
				this.valueColumn = null;
			}
			
			// A reset with no range resizes every frame to the data size and restarts the
			// animation.
			onDataUpdate(new UniformDataSource.UpdateArgs(UniformDataSource.ACTION_RESET, 0, 0));
		} else if (property == valueScalePropertyName) {
			// The observer and scaleable move from the old scale to the new one, so only the
			// current scale calls back into this view.
			Scale oldScale = (Scale) oldValue;
			Scale newScale = (Scale) newValue;
			
			if (oldScale != null) {
				oldScale.removeObserver(scaleObserver);
				oldScale.removeScaleable(scaleable);
			}

			if (newScale != null) {
				newScale.addObserver(scaleObserver);
				newScale.addScaleable(scaleable);
			}			
		}
	}
	
	protected void onDataUpdate(UniformDataSource.UpdateArgs args) {
		switch (args.action()) {
		case UniformDataSource.ACTION_RESET:
			if (prevFrame != null) {
				// Each frame is trimmed or grown at index 0 to the data size. A 5-entry frame with
				// 3 items removes 2 and then adds 0; a 2-entry frame with 4 items removes 0 and
				// then adds 2. The frames are null until ctor creates them.
				prevFrame.remove(0, Math.max(0, prevFrame.size() - this.uniformDataSource.size()));						
				prevFrame.add(0, Math.max(0, this.uniformDataSource.size() - prevFrame.size()));
			}
			
			if (currFrame != null) {
				currFrame.remove(0, Math.max(0, currFrame.size() - this.uniformDataSource.size()));						
				currFrame.add(0, Math.max(0, this.uniformDataSource.size() - currFrame.size()));
			}
			
			if (nextFrame != null) {
				nextFrame.remove(0, Math.max(0, nextFrame.size() - this.uniformDataSource.size()));						
				nextFrame.add(0, Math.max(0, this.uniformDataSource.size() - nextFrame.size()));
			}
			break;
		case UniformDataSource.ACTION_INSERT:
			// All three frames get the same insert or removal, so their lengths stay equal.
			if (prevFrame != null) prevFrame.add(args.position(), args.count());
			if (currFrame != null) currFrame.add(args.position(), args.count());
			if (nextFrame != null) nextFrame.add(args.position(), args.count());
			break;
		case UniformDataSource.ACTION_REMOVE:
			if (prevFrame != null) prevFrame.remove(args.position(), args.count());
			if (currFrame != null) currFrame.remove(args.position(), args.count());
			if (nextFrame != null) nextFrame.remove(args.position(), args.count());
			break;
		}
		
		// Any other action leaves the frame sizes alone but still re-ranges the scale and requests
		// an animated redraw.
		if (valueScale != null) {
			this.valueScale.doAutoRange();
		}
		
		requestRedraw(true);
	}
	
	/**
	 * With animate, the start time is set only when no animation is already requested, so several
	 * changes before the next draw share one animation. A request during an active animation
	 * restarts it from the frame on screen. Without animate, the next draw fills the current frame
	 * directly.
	 */
	protected void requestRedraw(boolean animate) {
		if (animate) {
			if (interpolationState != InterpolationState.REQUESTED) {
				interpolationStart = System.currentTimeMillis();
				interpolationState = InterpolationState.REQUESTED;
				
				this.postInvalidate();
			}
		} else {
			interpolationState = InterpolationState.IMMEDIATE;

			this.postInvalidate();
		}					

	}

	protected long interpolationStart;
	
	/**
	 * Fills the second frame with the target layout. The first is the frame the animation starts
	 * from.
	 */
	protected abstract void prepareFrame(IFrame prevFrame, IFrame nextFrame);

	protected IFrame prevFrame;
	protected IFrame currFrame;
	protected IFrame nextFrame;
	
	public abstract IFrame newFrame();		
	
	/**
	 * Advancing rotates the frames. With A as previous, B as current and C as next, previous
	 * becomes B (what is on screen), current becomes C, and next reuses A, which prepareFrame then
	 * fills. The lerp at 0 sets the current frame before the first animated draw. Without
	 * advancing, the current frame is filled in place.
	 */
	private void onPrepareFrame(boolean advance) {												
		if (advance) {				
			IFrame tmp = prevFrame;
							
			prevFrame = currFrame;
			currFrame = nextFrame;
							
			nextFrame = tmp;
			
			prepareFrame(prevFrame, nextFrame);
			onInterpolateFrame(0, false);
		} else {
			prepareFrame(prevFrame, currFrame);
		}
	}	

	/**
	 * On the last step the frames rotate again instead of lerping. Continuing the example,
	 * previous becomes C, current becomes A (the prepared target) and next becomes B, so the final
	 * frame is exactly the target.
	 */
	public void onInterpolateFrame(float f, boolean last) {												
		if (last) {
			IFrame tmp = prevFrame;
			
			prevFrame = currFrame;
			currFrame = nextFrame;
			
			nextFrame = tmp;
		} else {
			currFrame.lerp(prevFrame, nextFrame, f);
		}
	}
		
	private RenderingHintType renderingHint = RenderingHintType.QUALITY;
	
	/**
	 * Fires no event. onDraw chooses PERFORMANCE while animating and QUALITY otherwise, for
	 * onDrawFrame to read.
	 */
	public void setRenderingHint(RenderingHintType value) {
		renderingHint = value;
	}
	
	public RenderingHintType getRenderingHint() { return this.renderingHint; }
	
	public abstract void onDrawFrame(Canvas canvas);
	
	protected IMotionFramework.InterpolationState interpolationState = InterpolationState.IDLE;	

	/**
	 * Built at field initialisation, so its Handler belongs to the thread that constructs the
	 * view.
	 */
	private final Ticker interpolationTicker = new Ticker(new Ticker.Listener() {
		@Override
		public void onTick(float dt) {
			long time = System.currentTimeMillis();
			
			// Ticks in any other state do nothing, and onDraw turns the ticker off once the state
			// leaves ACTIVE.
			if (interpolationState == InterpolationState.ACTIVE) {
				// Elapsed time divided by the duration, capped at 1: with a duration of 1500 ms
				// and 750 ms elapsed, progress is 0.5.
				float progress = Math.min((float)(time - interpolationStart) / (float) interpolationDuration, 1);
				
				float t = interpolator != null ? interpolator.getInterpolation(progress) : progress;

				// The state goes IDLE before the last step, so the draw that follows turns the
				// ticker off.
				if (progress == 1.0f) {
					interpolationState = InterpolationState.IDLE;
				}

				onInterpolateFrame(t, progress == 1.0f);
						
				ValueListView.this.postInvalidate();
			} 
		}
	});

	@Override
	protected void onDraw(Canvas canvas) {
		if (valueScale != null) {
			if (!valueScale.autoRangeValid()) {
				valueScale.doAutoRange();				
			}
		}		
		
		if (interpolationState == InterpolationState.REQUESTED) {
			// The hint is set before the frames are prepared, so prepareFrame and onDrawFrame see
			// PERFORMANCE for the whole animation.
			setRenderingHint(RenderingHintType.PERFORMANCE);
			interpolationState = InterpolationState.ACTIVE;
			
			onPrepareFrame(true);				
		}
		
		if (interpolationState == InterpolationState.ACTIVE) {
			onDrawFrame(canvas);
		} else {
			// An immediate request fills the current frame without animation and returns to IDLE.
			if (interpolationState == InterpolationState.IMMEDIATE) {
				onPrepareFrame(false);
				
				interpolationState = InterpolationState.IDLE;
			}
			
			setRenderingHint(RenderingHintType.QUALITY);
			onDrawFrame(canvas);
		}

		// Keeps the ticker running exactly while an animation is active.
		this.interpolationTicker.setEnabled(interpolationState == InterpolationState.ACTIVE);
	}
}
