package br.com.renrabex.taxifonecliente.feature.calltaxicompany;

import android.view.View;
import android.widget.AdapterView;

import androidx.databinding.ObservableField;

import java.util.ArrayList;
import java.util.List;

import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.model.CompanyOption;
import br.com.renrabex.taxifonecliente.model.Department;
import br.com.renrabex.taxifonecliente.model.Level1;
import br.com.renrabex.taxifonecliente.model.Level2;
import br.com.renrabex.taxifonecliente.model.Unit;
import br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding;

/**
 * The state of the company screen: the account's companies and, for the chosen company, its
 * first-level divisions, units and cost centres; for the chosen first level, its second-level
 * divisions; for the chosen unit, its departments. Each list has the option chosen from it.
 *
 * <p>Choosing an option fills the lists hanging from it and clears every choice below it; choosing
 * the option already chosen changes nothing. The binding shows each list in a spinner and calls
 * the {@code ...OnItemSelected} methods back.
 */
public class CallTaxiCompanyVM {

    public final ObservableField<List<Company>> companyListObservable = new ObservableField<>();
    public final ObservableField<Company> companyObservable = new ObservableField<>();

    public final ObservableField<List<Level1>> level1ListObservable = new ObservableField<>();
    public final ObservableField<Level1> level1Observable = new ObservableField<>();

    public final ObservableField<List<Level2>> level2ListObservable = new ObservableField<>();
    public final ObservableField<Level2> level2Observable = new ObservableField<>();

    public final ObservableField<List<Unit>> unitListObservable = new ObservableField<>();
    public final ObservableField<Unit> unitObservable = new ObservableField<>();

    public final ObservableField<List<Department>> departmentListObservable = new ObservableField<>();
    public final ObservableField<Department> departmentObservable = new ObservableField<>();

    public final ObservableField<List<String>> costCenterListObservable = new ObservableField<>();
    public final ObservableField<String> costCenterObservable = new ObservableField<>();

    /**
     * Starts with {@code companies} (null counts as none). A single company is chosen at once,
     * since there is nothing to choose between.
     */
    public CallTaxiCompanyVM(List<Company> companies) {
        List<Company> list = companies == null ? new ArrayList<Company>() : companies;
        companyListObservable.set(list);
        if (list.size() == 1) {
            selectCompany(list.get(0));
        }
    }

    /**
     * Chooses again what a request already holds, matched by id from the company down: the
     * company, then its first and second level, unit, department and cost centre. An id the lists
     * do not hold leaves that choice and the ones below it empty.
     */
    public void restore(String companyId, String level1Id, String level2Id, String unitId,
            String departmentId, String costCenter) {
        Company company = findById(companyListObservable.get(), companyId);
        if (company == null) {
            return;
        }
        selectCompany(company);
        Level1 level1 = findById(level1ListObservable.get(), level1Id);
        if (level1 != null) {
            selectLevel1(level1);
            selectLevel2(findById(level2ListObservable.get(), level2Id));
        }
        Unit unit = findById(unitListObservable.get(), unitId);
        if (unit != null) {
            selectUnit(unit);
            selectDepartment(findById(departmentListObservable.get(), departmentId));
        }
        List<String> costCenters = costCenterListObservable.get();
        if (costCenter != null && costCenters != null && costCenters.contains(costCenter)) {
            selectCostCenter(costCenter);
        }
    }

    // ---- visibility rules the binding applies to each section ----

    /** The company section shows only when there is more than one company to choose from. */
    public int companySectionVisibility(List<Company> companies) {
        return companies != null && companies.size() > 1 ? View.VISIBLE : View.GONE;
    }

    /** A level, unit, department or cost-centre section shows only when its list has options. */
    public int listSectionVisibility(List<?> list) {
        return list != null && !list.isEmpty() ? View.VISIBLE : View.GONE;
    }

    // ---- spinner callbacks (position 0 is the "choose" row) ----

    public void companyOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectCompany((Company) SpinnerOptionBinding.selectedOption(parent, position));
    }

    public void level1OnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectLevel1((Level1) SpinnerOptionBinding.selectedOption(parent, position));
    }

    public void level2OnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectLevel2((Level2) SpinnerOptionBinding.selectedOption(parent, position));
    }

    public void unitOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectUnit((Unit) SpinnerOptionBinding.selectedOption(parent, position));
    }

    public void departmentOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectDepartment((Department) SpinnerOptionBinding.selectedOption(parent, position));
    }

    public void costCenterOnItemSelected(AdapterView<?> parent, View view, int position, long id) {
        selectCostCenter((String) SpinnerOptionBinding.selectedOption(parent, position));
    }

    // ---- choices ----

    /** Chooses a company (null: none) and shows its levels, units and cost centres, none chosen. */
    public void selectCompany(Company company) {
        if (company == companyObservable.get()) {
            return;
        }
        companyObservable.set(company);
        level1Observable.set(null);
        level1ListObservable.set(company == null ? null : company.getLevel1List());
        level2Observable.set(null);
        level2ListObservable.set(null);
        unitObservable.set(null);
        unitListObservable.set(company == null ? null : company.getUnits());
        departmentObservable.set(null);
        departmentListObservable.set(null);
        costCenterObservable.set(null);
        costCenterListObservable.set(company == null ? null : company.getCostCenters());
    }

    /** Chooses a first-level division (null: none) and shows its second level, none chosen. */
    public void selectLevel1(Level1 level1) {
        if (level1 == level1Observable.get()) {
            return;
        }
        level1Observable.set(level1);
        level2Observable.set(null);
        level2ListObservable.set(level1 == null ? null : level1.getLevel2List());
    }

    public void selectLevel2(Level2 level2) {
        level2Observable.set(level2);
    }

    /** Chooses a unit (null: none) and shows its departments, none chosen. */
    public void selectUnit(Unit unit) {
        if (unit == unitObservable.get()) {
            return;
        }
        unitObservable.set(unit);
        departmentObservable.set(null);
        departmentListObservable.set(unit == null ? null : unit.getDepartments());
    }

    public void selectDepartment(Department department) {
        departmentObservable.set(department);
    }

    public void selectCostCenter(String costCenter) {
        costCenterObservable.set(costCenter);
    }

    // ---- helpers ----

    private static <T extends CompanyOption> T findById(List<T> items, String id) {
        if (items == null || id == null) {
            return null;
        }
        for (T item : items) {
            if (id.equals(item.getId())) {
                return item;
            }
        }
        return null;
    }
}
