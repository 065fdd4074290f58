/*
 * Connects the views of the taxi-company call screen to a CallTaxiCompanyVM. Twelve
 * ObservableFields on the view model hold option lists and current selections for company, unit,
 * two levels, department and cost center. These fields drive the visibility, options and selected
 * item of the matching sections and spinners, and item selections on six spinners are passed back
 * to the view model. Changes are kept as bits in a dirty mask: setVm, invalidateAll and
 * onFieldChange set bits and schedule a pass. executeBindings then takes and clears the mask,
 * re-reads and re-registers only the flagged fields, and writes to the views those fields affect.
 */
package br.com.renrabex.taxifonecliente.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import br.com.renrabex.taxifonecliente.BR;
import br.com.renrabex.taxifonecliente.R;

/**
 * Bit 1<<n of the dirty mask, for n from 0 to 11, stands for the ObservableField registered under
 * local id n. The ids are 0 level1, 1 level2, 2 company, 3 unit list, 4 company list, 5 unit, 6
 * level1 list, 7 department, 8 cost center list, 9 level2 list, 10 department list and 11 cost
 * center. Bit 0x1000 marks a replaced vm and 0x4000 a full invalidation. Each block in
 * executeBindings tests its own field bit together with 0x1000 and 0x4000, so either of those two
 * forces every field to be read again.
 */
@SuppressWarnings({"unchecked","deprecation"})
public class NewCallTaxiCompanyActivityBindingImpl extends NewCallTaxiCompanyActivityBinding implements br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected.Listener {

    // Stays null because the layout pulls in no included layouts for mapBindings to resolve.
    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    // Maps view ids to slots 21 to 27 of the bindings array, for views that have an id but no
    // binding expression; the second constructor passes those slots to the superclass.
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots 0 to 20 are taken by tagged views with expressions, so these ids continue from 21,
        // and the last, 27, is why mapBindings is asked for 28 slots.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.actionbar_toolbar, 21);
        sViewsWithIds.put(R.id.level1NameTextView, 22);
        sViewsWithIds.put(R.id.level2NameTextView, 23);
        sViewsWithIds.put(R.id.level3NameTextView, 24);
        sViewsWithIds.put(R.id.level4NameTextView, 25);
        sViewsWithIds.put(R.id.level5NameTextView, 26);
        sViewsWithIds.put(R.id.okButton, 27);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    // listeners
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback6;
    // Each of the six listeners wraps this binding with a fixed source id from 1 to 6, and every
    // selection comes back through _internalCallbackOnItemSelected with that id; which spinner
    // gets which id is set in the 0x4000 block of executeBindings.
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback2;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback5;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback1;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback4;
    private final androidx.databinding.adapters.AdapterViewBindingAdapter.OnItemSelected mCallback3;

    // Builds the array of views in one tree walk, then hands it to the private constructor, which
    // casts each slot to its view type.
    public NewCallTaxiCompanyActivityBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    // The array indices must match the layout's tags and sViewsWithIds. A slot whose view cast
    // does not fit fails here with a ClassCastException, before any binding runs.
    private NewCallTaxiCompanyActivityBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 12 tells the superclass how many observable local ids to reserve, and it matches the
        // ids 0 to 11 used by updateRegistration and onFieldChange.
        super(bindingComponent, root, 12
            , (android.view.View) bindings[21]
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.Spinner) bindings[2]
            , (android.widget.LinearLayout) bindings[11]
            , (android.widget.Spinner) bindings[12]
            , (android.widget.LinearLayout) bindings[9]
            , (android.widget.Spinner) bindings[10]
            , (android.widget.EditText) bindings[15]
            , (android.widget.LinearLayout) bindings[13]
            , (android.widget.Spinner) bindings[16]
            , (android.widget.TextView) bindings[14]
            , (android.widget.EditText) bindings[19]
            , (android.widget.LinearLayout) bindings[17]
            , (android.widget.Spinner) bindings[20]
            , (android.widget.TextView) bindings[18]
            , (android.widget.LinearLayout) bindings[3]
            , (android.widget.TextView) bindings[22]
            , (android.widget.Spinner) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.TextView) bindings[23]
            , (android.widget.Spinner) bindings[6]
            , (android.widget.TextView) bindings[24]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.Button) bindings[27]
            , (android.widget.LinearLayout) bindings[7]
            , (android.widget.Spinner) bindings[8]
            );
        // Clearing the tags removes the markers mapBindings used to find these views, so the
        // views' tags are free for other uses.
        this.companyLayout.setTag(null);
        this.companySpinner.setTag(null);
        this.costCenterLayout.setTag(null);
        this.costCenterSpinner.setTag(null);
        this.departmentLayout.setTag(null);
        this.departmentSpinner.setTag(null);
        this.extra1EditText.setTag(null);
        this.extra1Layout.setTag(null);
        this.extra1Spinner.setTag(null);
        this.extra1TextView.setTag(null);
        this.extra2EditText.setTag(null);
        this.extra2Layout.setTag(null);
        this.extra2Spinner.setTag(null);
        this.extra2TextView.setTag(null);
        this.level1Layout.setTag(null);
        this.level1Spinner.setTag(null);
        this.level2Layout.setTag(null);
        this.level2Spinner.setTag(null);
        // The root LinearLayout is not one of the superclass's fields, so this class keeps it at
        // slot 0 and clears its tag like the rest.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.unitLayout.setTag(null);
        this.unitSpinner.setTag(null);
        // Links the root view back to this binding so the binding can later be looked up from the
        // view.
        setRootTag(root);
        // listeners
        mCallback6 = new br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected(this, 6);
        // The listeners must exist before invalidateAll, because the first pass attaches them
        // under bit 0x4000 and would otherwise hand null listeners to the spinners.
        mCallback2 = new br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected(this, 2);
        mCallback5 = new br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected(this, 5);
        mCallback1 = new br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected(this, 1);
        mCallback4 = new br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected(this, 4);
        mCallback3 = new br.com.renrabex.taxifonecliente.generated.callback.OnItemSelected(this, 3);
        // Replaces the all-ones starting mask with 0x4000 and schedules the first pass, which
        // reads every field and attaches the listeners.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags against setters and field callbacks on other threads racing
        // the snapshot taken in executeBindings.
        synchronized(this) {
                // Overwrites rather than ORs, so other pending bits are dropped; nothing is lost,
                // because 0x4000 is in every block mask and alone triggers every read and every
                // view write.
                mDirtyFlags = 0x4000L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Any set bit counts as pending, including 0x1000 from setVm, even if no view would end up
        // changing.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only the two known variable ids are taken; any other id returns false so the caller can
        // tell the variable does not belong to this layout.
        if (BR.vm == variableId) {
            setVm((br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM) variable);
        }
        else if (BR.companySpinnerAdapter == variableId) {
            // The raw ArrayAdapter type is cast without checks, so an object of another type fails
            // here with a ClassCastException.
            setCompanySpinnerAdapter((android.widget.ArrayAdapter) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setVm(@Nullable br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM Vm) {
        this.mVm = Vm;
        // mVm is written before the lock, and the 0x1000 bit is set under it. When the next pass
        // runs, it sees the new vm and re-reads all twelve fields of that vm.
        synchronized(this) {
            mDirtyFlags |= 0x1000L;
        }
        // This notifies observers of the binding's own vm property, and requestRebind then
        // schedules executeBindings to apply the change.
        notifyPropertyChanged(BR.vm);
        super.requestRebind();
    }
    @Override
    public void setCompanySpinnerAdapter(@Nullable android.widget.ArrayAdapter CompanySpinnerAdapter) {
        // Only stores the reference: it sets no dirty bit and asks for no rebind.
        this.mCompanySpinnerAdapter = CompanySpinnerAdapter;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the first argument given to updateRegistration in executeBindings. For
        // example, a change on the field registered as 7 lands in onChangeVmDepartmentObservable
        // and sets bit 0x80. Unknown ids return false, which means no rebind.
        switch (localFieldId) {
            case 0 :
                return onChangeVmLevel1Observable((androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level1>) object, fieldId);
            case 1 :
                return onChangeVmLevel2Observable((androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level2>) object, fieldId);
            case 2 :
                return onChangeVmCompanyObservable((androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Company>) object, fieldId);
            case 3 :
                return onChangeVmUnitListObservable((androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Unit>>) object, fieldId);
            case 4 :
                return onChangeVmCompanyListObservable((androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Company>>) object, fieldId);
            case 5 :
                return onChangeVmUnitObservable((androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Unit>) object, fieldId);
            case 6 :
                return onChangeVmLevel1ListObservable((androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level1>>) object, fieldId);
            case 7 :
                return onChangeVmDepartmentObservable((androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Department>) object, fieldId);
            case 8 :
                return onChangeVmCostCenterListObservable((androidx.databinding.ObservableField<java.util.List<java.lang.String>>) object, fieldId);
            case 9 :
                return onChangeVmLevel2ListObservable((androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level2>>) object, fieldId);
            case 10 :
                return onChangeVmDepartmentListObservable((androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Department>>) object, fieldId);
            case 11 :
                return onChangeVmCostCenterObservable((androidx.databinding.ObservableField<java.lang.String>) object, fieldId);
        }
        return false;
    }
    // Only a BR._all notification, which ObservableField.set sends, marks the field dirty.
    // Notifications for any single property id return false and change nothing. Returning true
    // lets the superclass schedule a rebind.
    private boolean onChangeVmLevel1Observable(androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level1> VmLevel1Observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel2Observable(androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level2> VmLevel2Observable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }
    // The company selection bit 0x4 drives the company spinner's selection and all extra1/extra2
    // views, so setting a new Company repaints the whole extras area.
    private boolean onChangeVmCompanyObservable(androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Company> VmCompanyObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUnitListObservable(androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Unit>> VmUnitListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmCompanyListObservable(androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Company>> VmCompanyListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmUnitObservable(androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Unit> VmUnitObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel1ListObservable(androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level1>> VmLevel1ListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x40L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDepartmentObservable(androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Department> VmDepartmentObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x80L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmCostCenterListObservable(androidx.databinding.ObservableField<java.util.List<java.lang.String>> VmCostCenterListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x100L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmLevel2ListObservable(androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level2>> VmLevel2ListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x200L;
            }
            return true;
        }
        return false;
    }
    private boolean onChangeVmDepartmentListObservable(androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Department>> VmDepartmentListObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x400L;
            }
            return true;
        }
        return false;
    }
    // The last of the twelve handlers, one per local id, each setting a bit one place higher than
    // the one before; here the top field bit 0x800 is used.
    private boolean onChangeVmCostCenterObservable(androidx.databinding.ObservableField<java.lang.String> VmCostCenterObservable, int fieldId) {
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x800L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The mask is copied and cleared in one locked step. Any change that arrives while views
        // are being written then sets fresh bits and schedules another pass instead of being wiped
        // out.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mVm is read once, so every read in this pass uses the same view model even if setVm runs
        // meanwhile.
        br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
        br.com.renrabex.taxifonecliente.model.Level1 vmLevel1ObservableGet = null;
        java.util.List<br.com.renrabex.taxifonecliente.model.Company> vmCompanyListObservableGet = null;
        java.util.List<br.com.renrabex.taxifonecliente.model.Department> vmDepartmentListObservableGet = null;
        androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level1> vmLevel1Observable = null;
        java.lang.String vmCostCenterObservableGet = null;
        java.util.List<br.com.renrabex.taxifonecliente.model.Unit> vmUnitListObservableGet = null;
        java.util.List<br.com.renrabex.taxifonecliente.model.Level1> vmLevel1ListObservableGet = null;
        androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Level2> vmLevel2Observable = null;
        java.util.List<br.com.renrabex.taxifonecliente.model.Level2> vmLevel2ListObservableGet = null;
        java.util.List<java.lang.String> vmCostCenterListObservableGet = null;
        androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Company> vmCompanyObservable = null;
        br.com.renrabex.taxifonecliente.model.Company vmCompanyObservableGet = null;
        boolean vmCompanyObservableGetIsShowExtra1 = false;
        boolean vmCompanyObservableGetShowExtra2 = false;
        java.util.List<java.lang.String> vmCompanyObservableGetExtra1List = null;
        java.util.List<java.lang.String> vmCompanyObservableGetExtra2List = null;
        boolean extra1ListNullOrEmpty = false;
        boolean extra2ListNullOrEmpty = false;
        boolean extra1ListNotEmpty = false;
        boolean extra2ListNotEmpty = false;
        int extra1LayoutVisibility = 0;
        int extra2LayoutVisibility = 0;
        int extra1EditTextVisibility = 0;
        int extra2EditTextVisibility = 0;
        int extra1SpinnerVisibility = 0;
        int extra2SpinnerVisibility = 0;
        androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Unit> vmUnitObservable = null;
        br.com.renrabex.taxifonecliente.model.Level2 vmLevel2ObservableGet = null;
        java.lang.String vmCompanyObservableGetExtra2 = null;
        br.com.renrabex.taxifonecliente.model.Unit vmUnitObservableGet = null;
        java.lang.String vmCompanyObservableGetExtra1 = null;
        int vmCompanySectionVisibilityVmCompanyList = 0;
        int vmCostCenterListSectionVisibility = 0;
        int vmUnitListSectionVisibilityVmUnitList = 0;
        int vmDepartmentListSectionVisibility = 0;
        int vmLevel1ListSectionVisibility = 0;
        int vmLevel2ListSectionVisibility = 0;
        br.com.renrabex.taxifonecliente.model.Department vmDepartmentObservableGet = null;
        androidx.databinding.ObservableField<java.util.List<java.lang.String>> vmCostCenterListObservable = null;
        androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Department>> vmDepartmentListObservable = null;
        androidx.databinding.ObservableField<br.com.renrabex.taxifonecliente.model.Department> vmDepartmentObservable = null;
        androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Unit>> vmUnitListObservable = null;
        androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Company>> vmCompanyListObservable = null;
        androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level1>> vmLevel1ListObservable = null;
        androidx.databinding.ObservableField<java.util.List<br.com.renrabex.taxifonecliente.model.Level2>> vmLevel2ListObservable = null;
        androidx.databinding.ObservableField<java.lang.String> vmCostCenterObservable = null;

        // If none of the field bits, the vm bit or the invalidation bit is set, every read is
        // skipped and all locals keep their defaults.
        if ((dirtyFlags & 0x5fffL) != 0) {


            // The mask is 0x4000 | 0x1000 | 0x1. So level1Observable is read again when that field
            // fired, when the vm was replaced, or after invalidateAll.
            if ((dirtyFlags & 0x5001L) != 0) {

                        if (vm != null) {
                            // read vm.level1Observable
                            vmLevel1Observable = vm.level1Observable;
                        }
                        // Binds local id 0 to the field just read, or to null when vm is null. The
                        // listener then follows the current vm's field and not one from a replaced
                        // vm.
                        updateRegistration(0, vmLevel1Observable);


                        // If vm or the field is null, the selection stays null, and that null is
                        // still passed to setspinnerOption below.
                        if (vmLevel1Observable != null) {
                            // read vm.level1Observable.get()
                            vmLevel1ObservableGet = vmLevel1Observable.get();
                        }
            }
            if ((dirtyFlags & 0x5002L) != 0) {

                        if (vm != null) {
                            // read vm.level2Observable
                            vmLevel2Observable = vm.level2Observable;
                        }
                        // The same read and re-registration as level1, under local id 1, so a
                        // change here reaches onChangeVmLevel2Observable.
                        updateRegistration(1, vmLevel2Observable);


                        if (vmLevel2Observable != null) {
                            // read vm.level2Observable.get()
                            vmLevel2ObservableGet = vmLevel2Observable.get();
                        }
            }
            if ((dirtyFlags & 0x5004L) != 0) {

                        if (vm != null) {
                            // read vm.companyObservable
                            vmCompanyObservable = vm.companyObservable;
                        }
                        // Every company-derived value below is computed from this one read, so
                        // they all change together in a single pass.
                        updateRegistration(2, vmCompanyObservable);


                        if (vmCompanyObservable != null) {
                            // read vm.companyObservable.get()
                            vmCompanyObservableGet = vmCompanyObservable.get();
                        }


                // With no selected company, both show flags stay false and the lists and labels
                // stay null. Both extra layouts are then GONE.
                if (vmCompanyObservableGet != null) {
                    // read vm.companyObservable.get().getExtra2()
                    vmCompanyObservableGetExtra2 = vmCompanyObservableGet.getExtra2();
                    // read vm.companyObservable.get().getExtra1List()
                    vmCompanyObservableGetExtra1List = vmCompanyObservableGet.getExtra1List();
                    // read vm.companyObservable.get().getExtra2List()
                    vmCompanyObservableGetExtra2List = vmCompanyObservableGet.getExtra2List();
                    // read vm.companyObservable.get().isShowExtra1()
                    vmCompanyObservableGetIsShowExtra1 = vmCompanyObservableGet.isShowExtra1();
                    // read vm.companyObservable.get().isShowExtra2()
                    vmCompanyObservableGetShowExtra2 = vmCompanyObservableGet.isShowExtra2();
                    // read vm.companyObservable.get().getExtra1()
                    vmCompanyObservableGetExtra1 = vmCompanyObservableGet.getExtra1();
                }
                if ((dirtyFlags & 0x5004L) != 0) {
                    if(vmCompanyObservableGetIsShowExtra1) {
                            dirtyFlags |= 0x10000L;
                    }
                    else {
                            dirtyFlags |= 0x8000L;
                    }
                }
                if ((dirtyFlags & 0x5004L) != 0) {
                    if(vmCompanyObservableGetShowExtra2) {
                            dirtyFlags |= 0x100000L;
                    }
                    else {
                            dirtyFlags |= 0x80000L;
                    }
                }


                    // read LangUtil.isNullOrEmpty(vm.companyObservable.get().getExtra1List())
                    extra1ListNullOrEmpty = br.com.renrabex.taxifonecliente.util.LangUtil.isNullOrEmpty(vmCompanyObservableGetExtra1List);

                  // read LangUtil.isNullOrEmpty(vm.companyObservable.get().getExtra2List())
                  extra2ListNullOrEmpty = br.com.renrabex.taxifonecliente.util.LangUtil.isNullOrEmpty(vmCompanyObservableGetExtra2List);
                  // A true isShowExtra1 makes extra1Layout VISIBLE, whatever its list holds. For
                  // example, a company with isShowExtra1 false hides the whole extra1 area even if
                  // extra1List has entries.
                  if(vmCompanyObservableGetIsShowExtra1) {
                        extra1LayoutVisibility = android.view.View.VISIBLE;
                  }
                  else {
                        extra1LayoutVisibility = android.view.View.GONE;
                  }
                  if(vmCompanyObservableGetShowExtra2) {
                        extra2LayoutVisibility = android.view.View.VISIBLE;
                  }
                  else {
                        extra2LayoutVisibility = android.view.View.GONE;
                  }

                    if ((dirtyFlags & 0x5004L) != 0) {
                        if(extra1ListNullOrEmpty) {
                                dirtyFlags |= 0x400000L;
                        }
                        else {
                                dirtyFlags |= 0x200000L;
                        }
                    }
                    if ((dirtyFlags & 0x5004L) != 0) {
                        if(extra2ListNullOrEmpty) {
                                dirtyFlags |= 0x40000L;
                        }
                        else {
                                dirtyFlags |= 0x20000L;
                        }
                    }
                // The spinner's flag is the exact opposite of the edit text's. In every pass one
                // of extra1EditText and extra1Spinner is VISIBLE and the other GONE, and only the
                // outer layout decides if either is seen.
                extra1ListNotEmpty = !extra1ListNullOrEmpty;
                // the free-text field is shown when there is no option list
                if(extra1ListNullOrEmpty) {
                            extra1EditTextVisibility = android.view.View.VISIBLE;
                } else {
                            extra1EditTextVisibility = android.view.View.GONE;
                }
                // Extra2 follows the same rule. If LangUtil.isNullOrEmpty gives false for
                // extra2List, extra2EditText is GONE and extra2Spinner is VISIBLE.
                if(extra2ListNullOrEmpty) {
                            extra2EditTextVisibility = android.view.View.VISIBLE;
                } else {
                            extra2EditTextVisibility = android.view.View.GONE;
                }
                extra2ListNotEmpty = !extra2ListNullOrEmpty;
                    if ((dirtyFlags & 0x5004L) != 0) {
                        if(extra1ListNotEmpty) {
                                dirtyFlags |= 0x4000000L;
                        }
                        else {
                                dirtyFlags |= 0x2000000L;
                        }
                    }
                    if ((dirtyFlags & 0x5004L) != 0) {
                        if(extra2ListNotEmpty) {
                                dirtyFlags |= 0x1000000L;
                        }
                        else {
                                dirtyFlags |= 0x800000L;
                        }
                    }
                // For example, with isShowExtra1 true and a list that LangUtil.isNullOrEmpty
                // rejects, the layout is VISIBLE, the spinner is VISIBLE and the edit text is
                // GONE.
                if(extra1ListNotEmpty) {
                            extra1SpinnerVisibility = android.view.View.VISIBLE;
                } else {
                            extra1SpinnerVisibility = android.view.View.GONE;
                }
                if(extra2ListNotEmpty) {
                            extra2SpinnerVisibility = android.view.View.VISIBLE;
                } else {
                            extra2SpinnerVisibility = android.view.View.GONE;
                }
            }
            // The list and its visibility are read under the same mask, so a new unit list also
            // re-evaluates whether the unit section is shown.
            if ((dirtyFlags & 0x5008L) != 0) {

                        if (vm != null) {
                            // read vm.unitListObservable
                            vmUnitListObservable = vm.unitListObservable;
                        }
                        updateRegistration(3, vmUnitListObservable);


                        if (vmUnitListObservable != null) {
                            // read vm.unitListObservable.get()
                            vmUnitListObservableGet = vmUnitListObservable.get();
                        }
                // The view model maps the list, which may be null, to an int that goes straight to
                // setVisibility. If vm is null the int stays 0, which is View.VISIBLE.
                if (vm != null) {
                    // read vm.listSectionVisibility(vmUnitListObservableGet)
                    vmUnitListSectionVisibilityVmUnitList = vm.listSectionVisibility(vmUnitListObservableGet);
                }
            }
            // The company section has its own view-model rule, companySectionVisibility, in place
            // of the listSectionVisibility used by the other four list sections.
            if ((dirtyFlags & 0x5010L) != 0) {

                        if (vm != null) {
                            // read vm.companyListObservable
                            vmCompanyListObservable = vm.companyListObservable;
                        }
                        updateRegistration(4, vmCompanyListObservable);


                        if (vmCompanyListObservable != null) {
                            // read vm.companyListObservable.get()
                            vmCompanyListObservableGet = vmCompanyListObservable.get();
                        }
                if (vm != null) {
                    // read vm.companySectionVisibility(vmCompanyListObservableGet)
                    vmCompanySectionVisibilityVmCompanyList = vm.companySectionVisibility(vmCompanyListObservableGet);
                }
            }
            // Only the unit selection is read here; its list is handled separately under 0x5008,
            // so a new selection alone does not reload the options.
            if ((dirtyFlags & 0x5020L) != 0) {

                        if (vm != null) {
                            // read vm.unitObservable
                            vmUnitObservable = vm.unitObservable;
                        }
                        updateRegistration(5, vmUnitObservable);


                        if (vmUnitObservable != null) {
                            // read vm.unitObservable.get()
                            vmUnitObservableGet = vmUnitObservable.get();
                        }
            }
            // Level1's list, section visibility and registration all depend on bit 0x40, kept
            // apart from the level1 selection bit 0x1.
            if ((dirtyFlags & 0x5040L) != 0) {

                        if (vm != null) {
                            // read vm.level1ListObservable
                            vmLevel1ListObservable = vm.level1ListObservable;
                        }
                        updateRegistration(6, vmLevel1ListObservable);


                        if (vmLevel1ListObservable != null) {
                            // read vm.level1ListObservable.get()
                            vmLevel1ListObservableGet = vmLevel1ListObservable.get();
                        }
                if (vm != null) {
                    // read vm.listSectionVisibility(vmLevel1ListObservableGet)
                    vmLevel1ListSectionVisibility = vm.listSectionVisibility(vmLevel1ListObservableGet);
                }
            }
            // The department selection is read without any visibility work, since section
            // visibility follows the department list under 0x5400.
            if ((dirtyFlags & 0x5080L) != 0) {

                        if (vm != null) {
                            // read vm.departmentObservable
                            vmDepartmentObservable = vm.departmentObservable;
                        }
                        updateRegistration(7, vmDepartmentObservable);


                        if (vmDepartmentObservable != null) {
                            // read vm.departmentObservable.get()
                            vmDepartmentObservableGet = vmDepartmentObservable.get();
                        }
            }
            // The cost center options are plain strings, and like the other lists they set both
            // the section visibility and the spinner's options.
            if ((dirtyFlags & 0x5100L) != 0) {

                        if (vm != null) {
                            // read vm.costCenterListObservable
                            vmCostCenterListObservable = vm.costCenterListObservable;
                        }
                        updateRegistration(8, vmCostCenterListObservable);


                        if (vmCostCenterListObservable != null) {
                            // read vm.costCenterListObservable.get()
                            vmCostCenterListObservableGet = vmCostCenterListObservable.get();
                        }
                if (vm != null) {
                    // read vm.listSectionVisibility(vmCostCenterListObservableGet)
                    vmCostCenterListSectionVisibility = vm.listSectionVisibility(vmCostCenterListObservableGet);
                }
            }
            // The same pattern for level2's list under local id 9, which keeps its visibility in
            // line with the options shown.
            if ((dirtyFlags & 0x5200L) != 0) {

                        if (vm != null) {
                            // read vm.level2ListObservable
                            vmLevel2ListObservable = vm.level2ListObservable;
                        }
                        updateRegistration(9, vmLevel2ListObservable);


                        if (vmLevel2ListObservable != null) {
                            // read vm.level2ListObservable.get()
                            vmLevel2ListObservableGet = vmLevel2ListObservable.get();
                        }
                if (vm != null) {
                    // read vm.listSectionVisibility(vmLevel2ListObservableGet)
                    vmLevel2ListSectionVisibility = vm.listSectionVisibility(vmLevel2ListObservableGet);
                }
            }
            // The department list under local id 10 drives departmentLayout's visibility as well
            // as the department spinner's options.
            if ((dirtyFlags & 0x5400L) != 0) {

                        if (vm != null) {
                            // read vm.departmentListObservable
                            vmDepartmentListObservable = vm.departmentListObservable;
                        }
                        updateRegistration(10, vmDepartmentListObservable);


                        if (vmDepartmentListObservable != null) {
                            // read vm.departmentListObservable.get()
                            vmDepartmentListObservableGet = vmDepartmentListObservable.get();
                        }
                if (vm != null) {
                    // read vm.listSectionVisibility(vmDepartmentListObservableGet)
                    vmDepartmentListSectionVisibility = vm.listSectionVisibility(vmDepartmentListObservableGet);
                }
            }
            // The cost center selection is a String value, not a model object, under local id 11.
            if ((dirtyFlags & 0x5800L) != 0) {

                        if (vm != null) {
                            // read vm.costCenterObservable
                            vmCostCenterObservable = vm.costCenterObservable;
                        }
                        updateRegistration(11, vmCostCenterObservable);


                        if (vmCostCenterObservable != null) {
                            // read vm.costCenterObservable.get()
                            vmCostCenterObservableGet = vmCostCenterObservable.get();
                        }
            }
        }
        // batch finished
        if ((dirtyFlags & 0x5010L) != 0) {

            // Each write block below uses the same mask as its read block. So when a single field
            // fires, only the views that field feeds are touched.
            this.companyLayout.setVisibility(vmCompanySectionVisibilityVmCompanyList);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.companySpinner, vmCompanyListObservableGet);
        }
        // The company selection and all extra views share 0x5004. A change to the company list
        // alone (0x10) reloads the options but leaves the extras as they are.
        if ((dirtyFlags & 0x5004L) != 0) {

            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOption(this.companySpinner, vmCompanyObservableGet);
            this.extra1EditText.setVisibility(extra1EditTextVisibility);
            this.extra1Layout.setVisibility(extra1LayoutVisibility);
            this.extra1Spinner.setVisibility(extra1SpinnerVisibility);
            // The option lists come from the selected company and not from the view model, so
            // switching companies swaps the extra1 choices.
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.extra1Spinner, vmCompanyObservableGetExtra1List);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.extra1TextView, vmCompanyObservableGetExtra1);
            this.extra2EditText.setVisibility(extra2EditTextVisibility);
            this.extra2Layout.setVisibility(extra2LayoutVisibility);
            this.extra2Spinner.setVisibility(extra2SpinnerVisibility);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.extra2Spinner, vmCompanyObservableGetExtra2List);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.extra2TextView, vmCompanyObservableGetExtra2);
        }
        // Listeners are attached only on full invalidation. Each listener reads mVm when an item
        // is selected, so a new vm under 0x1000 needs no re-attachment.
        if ((dirtyFlags & 0x4000L) != 0) {

            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.companySpinner, mCallback1, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.costCenterSpinner, mCallback6, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.departmentSpinner, mCallback5, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.level1Spinner, mCallback2, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.level2Spinner, mCallback3, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, (androidx.databinding.InverseBindingListener)null);
            androidx.databinding.adapters.AdapterViewBindingAdapter.setOnItemSelectedListener(this.unitSpinner, mCallback4, (androidx.databinding.adapters.AdapterViewBindingAdapter.OnNothingSelected)null, (androidx.databinding.InverseBindingListener)null);
        }
        // The cost center list (0x5100) is applied before the cost center selection (0x5800). When
        // both change in one pass, the spinner already holds the new options when the selection is
        // set.
        if ((dirtyFlags & 0x5100L) != 0) {

            this.costCenterLayout.setVisibility(vmCostCenterListSectionVisibility);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.costCenterSpinner, vmCostCenterListObservableGet);
        }
        if ((dirtyFlags & 0x5800L) != 0) {

            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOption(this.costCenterSpinner, vmCostCenterObservableGet);
        }
        // The department pair keeps the same order, list under 0x5400 before selection under
        // 0x5080, and the same order holds for level1, level2 and unit below.
        if ((dirtyFlags & 0x5400L) != 0) {

            this.departmentLayout.setVisibility(vmDepartmentListSectionVisibility);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.departmentSpinner, vmDepartmentListObservableGet);
        }
        if ((dirtyFlags & 0x5080L) != 0) {

            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOption(this.departmentSpinner, vmDepartmentObservableGet);
        }
        // Level1's section visibility and options are written together because both come from
        // level1ListObservable.
        if ((dirtyFlags & 0x5040L) != 0) {

            this.level1Layout.setVisibility(vmLevel1ListSectionVisibility);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.level1Spinner, vmLevel1ListObservableGet);
        }
        if ((dirtyFlags & 0x5001L) != 0) {

            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOption(this.level1Spinner, vmLevel1ObservableGet);
        }
        // Level2 gets its section visibility and options from level2ListObservable, and its
        // selection below from bit 0x2.
        if ((dirtyFlags & 0x5200L) != 0) {

            this.level2Layout.setVisibility(vmLevel2ListSectionVisibility);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.level2Spinner, vmLevel2ListObservableGet);
        }
        if ((dirtyFlags & 0x5002L) != 0) {

            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOption(this.level2Spinner, vmLevel2ObservableGet);
        }
        // The unit block comes last, list under 0x5008 and then selection under 0x5020, in the
        // same order as the others.
        if ((dirtyFlags & 0x5008L) != 0) {

            this.unitLayout.setVisibility(vmUnitListSectionVisibilityVmUnitList);
            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOptionList(this.unitSpinner, vmUnitListObservableGet);
        }
        if ((dirtyFlags & 0x5020L) != 0) {

            br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding.setspinnerOption(this.unitSpinner, vmUnitObservableGet);
        }
    }
    // callback impls
    @Override
    public final void _internalCallbackOnItemSelected(int sourceId , android.widget.AdapterView parent, View view, int position, long id) {
        // The source id says which spinner fired: 1 company, 2 level1, 3 level2, 4 unit, 5
        // department and 6 cost center. Each case passes the AdapterView arguments unchanged to
        // the matching method on the view model.
        switch(sourceId) {
            case 1: {
                // localize variables for thread safety
                // vm
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // mVm is copied into a local so the null check and the call use the same
                // reference. While no vm is set, a selection is ignored.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.companyOnItemSelected(parent, view, position, id);
                }
                break;
            }
            case 2: {
                // localize variables for thread safety
                // vm
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // Level1 selections go to level1OnItemSelected only while a view model is bound.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.level1OnItemSelected(parent, view, position, id);
                }
                break;
            }
            case 5: {
                // localize variables for thread safety
                // vm
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // The department spinner's source id 5 routes to departmentOnItemSelected.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.departmentOnItemSelected(parent, view, position, id);
                }
                break;
            }
            case 3: {
                // localize variables for thread safety
                // vm
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // Level2 selections (id 3) are ignored while mVm is null, the same as every other
                // case.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.level2OnItemSelected(parent, view, position, id);
                }
                break;
            }
            case 4: {
                // localize variables for thread safety
                // vm
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // The unit spinner, id 4, passes position and row id through unchanged.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.unitOnItemSelected(parent, view, position, id);
                }
                break;
            }
            case 6: {
                // localize variables for thread safety
                // vm
                br.com.renrabex.taxifonecliente.feature.calltaxicompany.CallTaxiCompanyVM vm = mVm;
                // vm != null
                boolean vmJavaLangObjectNull = false;



                // The cost center spinner, id 6, is the last case, and the view model works out
                // the chosen entry from position.
                vmJavaLangObjectNull = (vm) != (null);
                if (vmJavaLangObjectNull) {




                    vm.costCenterOnItemSelected(parent, view, position, id);
                }
                break;
            }
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
