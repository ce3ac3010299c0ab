/*
 * Maps layout resource ids to generated data binding classes for the activity_choose_file and
 * activity_main layouts. getDataBinder first turns an R.layout id into a local constant through a
 * SparseIntArray, then checks the root view's tag to choose the binding implementation. An unknown
 * layout gives null, a missing tag throws a RuntimeException, and a tag that doesn't match throws
 * an IllegalArgumentException. collectDependencies adds the data binding library's base adapters
 * mapper as a dependency.
 */
package com.telrevan.filetransfer.sharefiles;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.telrevan.filetransfer.sharefiles.databinding.ActivityChooseFileBindingImpl;
import com.telrevan.filetransfer.sharefiles.databinding.ActivityMainBindingImpl;

import java.util.ArrayList;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Local ids start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean a layout this mapper doesn't handle.
   */
  private static final int LAYOUT_ACTIVITYCHOOSEFILE = 1;

  private static final int LAYOUT_ACTIVITYMAIN = 2;

  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(2);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_choose_file, LAYOUT_ACTIVITYCHOOSEFILE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_main, LAYOUT_ACTIVITYMAIN);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The class is written with its full package name because its simple name matches this class.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, an R.layout id that isn't in the table gives 0, so the code skips straight to
    // returning null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYCHOOSEFILE: {
          // The expected tag has the form "layout/<layout name>_0"; any other tag on a known
          // layout is rejected.
          if ("layout/activity_choose_file_0".equals(tag)) {
            return new ActivityChooseFileBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_choose_file is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYMAIN: {
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  /**
   * Variant for an array of views: it returns null for a null or empty array; for a known layout
   * it checks that the first view has a tag and then returns null as well.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }
}
