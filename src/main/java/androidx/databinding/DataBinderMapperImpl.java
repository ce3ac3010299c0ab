/*
 * The merged data binding mapper that DataBindingUtil consults; its constructor registers the app
 * module's own mapper.
 */
package androidx.databinding;

/**
 * The app's merged mapper, which data binding's compiler would generate: DataBindingUtil asks it,
 * and it asks the app module's mapper and the mappers that one depends on.
 */
public class DataBinderMapperImpl extends MergedDataBinderMapper {

    DataBinderMapperImpl() {
        addMapper(new com.telrevan.filetransfer.sharefiles.DataBinderMapperImpl());
    }
}
