/*
 * Holds typed references to the views of the activity_scan layout, so callers do not repeat id
 * lookups. Both inflate overloads build the view tree and pass its root to bind. bind looks up six
 * required children by id and either returns a binding that wraps them all or throws, naming the
 * first child it could not find. The root must be a RelativeLayout because bind casts it, and
 * getRoot returns that same view.
 */
package com.tencent.qcloud.tuikit.timcommon.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.journeyapps.barcodescanner.DecoratedBarcodeView;
import com.tencent.qcloud.tuikit.timcommon.R;

public final class ActivityScanBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageButton albumIb;

  @NonNull
  public final DecoratedBarcodeView barcodeScanner;

  @NonNull
  public final ImageButton btnBack;

  @NonNull
  public final Button btnFlashlight;

  @NonNull
  public final View scanLine;

  @NonNull
  public final LinearLayout topBar;

  /**
   * Private, so instances come only from bind after every lookup has returned a view; none of the
   * fields can be null.
   */
  private ActivityScanBinding(@NonNull RelativeLayout rootView, @NonNull ImageButton albumIb,
      @NonNull DecoratedBarcodeView barcodeScanner, @NonNull ImageButton btnBack,
      @NonNull Button btnFlashlight, @NonNull View scanLine, @NonNull LinearLayout topBar) {
    this.rootView = rootView;
    this.albumIb = albumIb;
    this.barcodeScanner = barcodeScanner;
    this.btnBack = btnBack;
    this.btnFlashlight = btnFlashlight;
    this.scanLine = scanLine;
    this.topBar = topBar;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityScanBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater build layout params suited to
    // parent while still returning the inflated root rather than parent. Attaching is then done by
    // hand below, and attachToParent true requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_scan, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityScanBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step sets id before searching, so after a break id still holds the id of the missing
    // view. The checks run in a fixed order and stop at the first failure.
    missingId: {
      id = R.id.album_ib;
      ImageButton albumIb = ViewBindings.findChildViewById(rootView, id);
      if (albumIb == null) {
        break missingId;
      }

      id = R.id.barcode_scanner;
      DecoratedBarcodeView barcodeScanner = ViewBindings.findChildViewById(rootView, id);
      if (barcodeScanner == null) {
        break missingId;
      }

      id = R.id.btn_back;
      ImageButton btnBack = ViewBindings.findChildViewById(rootView, id);
      if (btnBack == null) {
        break missingId;
      }

      id = R.id.btn_flashlight;
      Button btnFlashlight = ViewBindings.findChildViewById(rootView, id);
      if (btnFlashlight == null) {
        break missingId;
      }

      id = R.id.scan_line;
      View scanLine = ViewBindings.findChildViewById(rootView, id);
      if (scanLine == null) {
        break missingId;
      }

      id = R.id.top_bar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      return new ActivityScanBinding((RelativeLayout) rootView, albumIb, barcodeScanner, btnBack,
          btnFlashlight, scanLine, topBar);
    }
    // Example: if album_ib and barcode_scanner are found but btn_back is not, id here is
    // R.id.btn_back and the message ends with its package-qualified resource name, in the form
    // package:id/btn_back.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
