/*
 * Holds the company screen's views and its two layout variables for code that drives the screen.
 * inflate always inflates the layout detached, attaches it by hand if asked, and passes the view
 * to bind, which builds NewCallTaxiCompanyActivityBindingImpl. That subclass supplies the views to
 * the constructor and implements both setters. The getters only read mVm and
 * mCompanySpinnerAdapter, and nothing in this class writes them, so they stay null until a
 * subclass stores into them. NewCallTaxiCompanyActivity inflates this binding, casts the toolbar,
 * sets the view model and reads the extra spinners and text fields on OK.
 */
package br.com.renrabex.taxifonecliente.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM;

/**
 * The binding of layout new_call_taxi_company_activity, as data binding generates it: one field per
 * view with an id, in name order, the layout variables {@code vm} and {@code companySpinnerAdapter},
 * and the factory methods. {@link NewCallTaxiCompanyActivityBindingImpl} does the binding.
 */
public abstract class NewCallTaxiCompanyActivityBinding extends ViewDataBinding {
  /**
   * Typed as a plain View, so callers cast it, as NewCallTaxiCompanyActivity does when it makes
   * this its support action bar.
   */
  @NonNull
  public final View actionbarToolbar;

  @NonNull
  public final LinearLayout companyLayout;

  @NonNull
  public final Spinner companySpinner;

  @NonNull
  public final LinearLayout costCenterLayout;

  @NonNull
  public final Spinner costCenterSpinner;

  @NonNull
  public final LinearLayout departmentLayout;

  @NonNull
  public final Spinner departmentSpinner;

  @NonNull
  public final EditText extra1EditText;

  @NonNull
  public final LinearLayout extra1Layout;

  @NonNull
  public final Spinner extra1Spinner;

  @NonNull
  public final TextView extra1TextView;

  @NonNull
  public final EditText extra2EditText;

  @NonNull
  public final LinearLayout extra2Layout;

  @NonNull
  public final Spinner extra2Spinner;

  @NonNull
  public final TextView extra2TextView;

  @NonNull
  public final LinearLayout level1Layout;

  @NonNull
  public final TextView level1NameTextView;

  @NonNull
  public final Spinner level1Spinner;

  @NonNull
  public final LinearLayout level2Layout;

  @NonNull
  public final TextView level2NameTextView;

  @NonNull
  public final Spinner level2Spinner;

  /**
   * Levels three to five have only a name text view here; there is no spinner or layout field for
   * them.
   */
  @NonNull
  public final TextView level3NameTextView;

  @NonNull
  public final TextView level4NameTextView;

  @NonNull
  public final TextView level5NameTextView;

  @NonNull
  public final Button okButton;

  @NonNull
  public final LinearLayout unitLayout;

  @NonNull
  public final Spinner unitSpinner;

  /**
   * Written only by subclasses; getVm returns it as is, null until a view model is stored.
   */
  @Bindable
  protected CallTaxiCompanyVM mVm;

  @Bindable
  protected ArrayAdapter mCompanySpinnerAdapter;

  protected NewCallTaxiCompanyActivityBinding(Object _bindingComponent, View _root, int _localFieldCount,
      View actionbarToolbar,
      LinearLayout companyLayout,
      Spinner companySpinner,
      LinearLayout costCenterLayout,
      Spinner costCenterSpinner,
      LinearLayout departmentLayout,
      Spinner departmentSpinner,
      EditText extra1EditText,
      LinearLayout extra1Layout,
      Spinner extra1Spinner,
      TextView extra1TextView,
      EditText extra2EditText,
      LinearLayout extra2Layout,
      Spinner extra2Spinner,
      TextView extra2TextView,
      LinearLayout level1Layout,
      TextView level1NameTextView,
      Spinner level1Spinner,
      LinearLayout level2Layout,
      TextView level2NameTextView,
      Spinner level2Spinner,
      TextView level3NameTextView,
      TextView level4NameTextView,
      TextView level5NameTextView,
      Button okButton,
      LinearLayout unitLayout,
      Spinner unitSpinner) {
    // Gives the base class the root view and how many observed local fields it tracks, before any
    // view field is set.
    super(_bindingComponent, _root, _localFieldCount);
    // Views arrive by position, so the constructor call must keep this parameter order; neighbours
    // of one type, such as the spinners, would swap without any compile error.
    this.actionbarToolbar = actionbarToolbar;
    this.companyLayout = companyLayout;
    this.companySpinner = companySpinner;
    this.costCenterLayout = costCenterLayout;
    this.costCenterSpinner = costCenterSpinner;
    this.departmentLayout = departmentLayout;
    this.departmentSpinner = departmentSpinner;
    this.extra1EditText = extra1EditText;
    this.extra1Layout = extra1Layout;
    this.extra1Spinner = extra1Spinner;
    this.extra1TextView = extra1TextView;
    this.extra2EditText = extra2EditText;
    this.extra2Layout = extra2Layout;
    this.extra2Spinner = extra2Spinner;
    this.extra2TextView = extra2TextView;
    this.level1Layout = level1Layout;
    this.level1NameTextView = level1NameTextView;
    this.level1Spinner = level1Spinner;
    this.level2Layout = level2Layout;
    this.level2NameTextView = level2NameTextView;
    this.level2Spinner = level2Spinner;
    this.level3NameTextView = level3NameTextView;
    this.level4NameTextView = level4NameTextView;
    this.level5NameTextView = level5NameTextView;
    this.okButton = okButton;
    this.unitLayout = unitLayout;
    this.unitSpinner = unitSpinner;
  }

  /**
   * Abstract, so the subclass decides how storing the view model schedules the rebinding of the
   * views.
   */
  public abstract void setVm(@Nullable CallTaxiCompanyVM vm);

  @Nullable
  public CallTaxiCompanyVM getVm() {
    return mVm;
  }

  /**
   * The adapter the company spinner shows; getCompanySpinnerAdapter returns null until it is set.
   */
  public abstract void setCompanySpinnerAdapter(@Nullable ArrayAdapter companySpinnerAdapter);

  @Nullable
  public ArrayAdapter getCompanySpinnerAdapter() {
    return mCompanySpinnerAdapter;
  }

  /** Inflates the layout (not attached to a parent) and binds it. */
  @NonNull
  public static NewCallTaxiCompanyActivityBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root element's layout params from the XML are not resolved against any
    // container.
    return inflate(inflater, null, false);
  }

  /** Inflates the layout with {@code root} for its layout params, adding it there if asked, and binds it. */
  @NonNull
  public static NewCallTaxiCompanyActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Always inflated with attachToRoot false, because an attached inflate returns the parent
    // rather than the layout's own root, and bind needs that root.
    View view = inflater.inflate(R.layout.new_call_taxi_company_activity, root, false);
    if (root != null && attachToRoot) {
      // Attaches by hand only when a parent exists and attaching was asked for; a null root
      // ignores the flag.
      root.addView(view);
    }
    return bind(view);
  }

  /** Binds an already inflated new_call_taxi_company_activity layout given by its root view. */
  @NonNull
  public static NewCallTaxiCompanyActivityBinding bind(@NonNull View view) {
    // Null means no custom binding component; each call constructs a new binding object for the
    // view.
    return new NewCallTaxiCompanyActivityBindingImpl(null, view);
  }
}
