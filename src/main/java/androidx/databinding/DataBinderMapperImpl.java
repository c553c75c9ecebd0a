package androidx.databinding;

/**
 * The mapper DataBindingUtil creates: the app's own mapper, which brings in the mappers it depends
 * on through collectDependencies.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.valnora.sensor.client.DataBinderMapperImpl());
  }
}
