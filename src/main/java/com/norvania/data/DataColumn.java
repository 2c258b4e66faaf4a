package com.norvania.data;

/**
 * A named column over a UniformDataSource. The source tells its columns of every change with
 * reset, insert, remove and update; registrations are counted with reference and dereference.
 */
public abstract class DataColumn<T> {

  /**
   * Null until the column is filled; size reports 0 meanwhile.
   */
  protected DataArray<T> values = null;
  protected final UniformDataSource uniformDataSource;
  protected final UniformProperty property;
  /**
   * One count per registration of this column with the source.
   */
  private int references = 0;

  public DataColumn(UniformDataSource source, String column) {
    this.uniformDataSource = source;
    this.property = new UniformProperty(column);
  }

  public int size() {
    return values != null ? values.size() : 0;
  }

  public abstract void reset();

  public abstract void insert(int position, int count);

  public abstract void remove(int position, int count);

  public abstract void update(int position, int count);

  public void reference() {
    references++;
  }

  /**
   * Returns the registrations left; at zero the source drops the column.
   */
  public int dereference() {
    // Pre-decrement returns the count left after this release, e.g. after two reference calls the
    // first dereference returns 1.
    return --references;
  }

  public String getPropertyName() {
    return property.name();
  }
}
