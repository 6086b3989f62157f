/*
 * Empty marker class carrying the data binding library's BindingBuildInfo annotation.
 */
package com.garrilia.pro;

import androidx.databinding.BindingBuildInfo;

@BindingBuildInfo
public class DataBindingTriggerClass {
}
