/*
 * Supplies the merged data binding mapper, through which binding lookups reach each module mapper
 * that the constructor adds.
 */
package androidx.databinding;

/**
 * The class DataBindingUtil instantiates (new DataBinderMapperImpl()) in its static initializer.
 * The data binding annotation processor normally generates it; here it is written by hand, one
 * addMapper() per module mapper (addMapper() follows collectDependencies() recursively).
 * com.calsalio.basic adds none: its binding classes are view bindings, which need no mapper.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  /**
   * Package-private, so only code in androidx.databinding can create it.
   */
  DataBinderMapperImpl() {
    addMapper(new com.calsalio.yl.b.standard.DataBinderMapperImpl());
  }
}
