/*
 * Binding type for the activity_update_app_screen layout, exposing its update button and
 * latest-version text view. Each inflate overload inflates that layout and casts the result. The
 * overloads without a component pass DataBindingUtil's default component. bind wraps a view
 * already inflated from the layout. The concrete object comes from the DataBinderMapperImpl
 * lookup, which builds ActivityUpdateAppScreenBindingImpl.
 */
package com.garrilia.pro.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import com.garrilia.pro.R;

public abstract class ActivityUpdateAppScreenBinding extends ViewDataBinding {
  @NonNull
  public final Button ivUpdate;

  @NonNull
  public final TextView latestVersion;

  /**
   * _localFieldCount is the number of observable fields the binding watches; the implementation
   * passes 0.
   */
  protected ActivityUpdateAppScreenBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button ivUpdate, TextView latestVersion) {
    super(_bindingComponent, _root, _localFieldCount);
    this.ivUpdate = ivUpdate;
    this.latestVersion = latestVersion;
  }

  @NonNull
  public static ActivityUpdateAppScreenBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUpdateAppScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller adds the root view itself.
    return (ActivityUpdateAppScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_update_app_screen, null, false, component);
  }

  @NonNull
  public static ActivityUpdateAppScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityUpdateAppScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // When attachToRoot is true the view is added to root, which must then be non-null.
    return (ActivityUpdateAppScreenBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_update_app_screen, root, attachToRoot, component);
  }

  public static ActivityUpdateAppScreenBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityUpdateAppScreenBinding bind(@NonNull View view,
      @Nullable Object component) {
    // The mapper throws if the view's tag is missing or is not this layout's tag.
    return (ActivityUpdateAppScreenBinding)bind(component, view, R.layout.activity_update_app_screen);
  }
}
