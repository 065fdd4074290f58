package br.com.renrabex.taxifonecliente.feature.calltaxicompany;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.databinding.Observable;

import java.util.List;

import br.com.adavlissoftware.commons.utils.PreferencesUtils;
import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.databinding.NewCallTaxiCompanyActivityBinding;
import br.com.renrabex.taxifonecliente.local.Constants;
import br.com.renrabex.taxifonecliente.model.Company;
import br.com.renrabex.taxifonecliente.model.Department;
import br.com.renrabex.taxifonecliente.model.Level1;
import br.com.renrabex.taxifonecliente.model.Level2;
import br.com.renrabex.taxifonecliente.model.Unit;
import br.com.renrabex.taxifonecliente.remote.model.CallTaxiRequest;
import br.com.renrabex.taxifonecliente.remote.model.LoginRequest;
import br.com.renrabex.taxifonecliente.util.SpinnerOptionBinding;

/**
 * The company screen of a company ride: the passenger chooses the company the ride is charged to
 * and, where the company has them, its first and second level, unit, department and cost centre,
 * and fills in its extra fields (a list to choose from, or free text when the company gives no
 * list).
 *
 * <p>It receives the call request under {@link #EXTRA_CALL_TAXI_REQUEST} and starts from the
 * choices it already holds. OK, with a company chosen, writes the choices into the request and
 * returns it under the same key with {@code RESULT_OK}. Leaving any other way returns
 * {@code RESULT_CANCELED}; if the request then still has no company, it sets
 * {@link Constants#resetCompany} so the call screen drops the company request type.
 */
public class NewCallTaxiCompanyActivity extends AppCompatActivity {

    public static String EXTRA_CALL_TAXI_REQUEST = "EXTRA_CALL_TAXI_REQUEST";

    private NewCallTaxiCompanyActivityBinding binding;
    private CallTaxiCompanyVM vm;
    private CallTaxiRequest request;
    /** Set once OK has put a company into the request being returned. */
    private boolean confirmed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        binding = NewCallTaxiCompanyActivityBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        setSupportActionBar((Toolbar) binding.actionbarToolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(R.string.company_title);
        }

        request = (CallTaxiRequest) getIntent().getSerializableExtra(EXTRA_CALL_TAXI_REQUEST);
        if (request == null) {
            request = new CallTaxiRequest();
        }

        LoginRequest account = PreferencesUtils.getObject("account", LoginRequest.class);
        List<Company> companies = Company.parseCompanies(account == null ? null : account.getEmpresasSerializadas());
        vm = new CallTaxiCompanyVM(companies);
        vm.restore(request.getCompanyId(), request.getLevel1Id(), request.getLevel2Id(),
                request.getCentroCustoUnidadeId(), request.getCentroCustoDepartamentoId(), request.getCentroCusto());

        binding.setVm(vm);
        binding.executePendingBindings();
        restoreExtras();

        // Typed extra values belong to the company they were typed for.
        vm.companyObservable.addOnPropertyChangedCallback(new Observable.OnPropertyChangedCallback() {
            @Override
            public void onPropertyChanged(Observable sender, int propertyId) {
                binding.extra1EditText.setText("");
                binding.extra2EditText.setText("");
            }
        });

        binding.okButton.setOnClickListener(view -> confirm());
    }

    /** The binding of this screen (for tests and callers that need its views). */
    public NewCallTaxiCompanyActivityBinding getBinding() {
        return binding;
    }

    /** The state of this screen. */
    public CallTaxiCompanyVM getVm() {
        return vm;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /** Back cancels the screen, whatever the system would do with a task's root activity. */
    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public void finish() {
        if (!confirmed) {
            setResult(Activity.RESULT_CANCELED);
            if (isEmpty(request == null ? null : request.getCompanyId())) {
                Constants.resetCompany = true;
            }
        }
        super.finish();
    }

    /** OK: with a company chosen, returns the request holding every choice; otherwise asks for one. */
    private void confirm() {
        binding.executePendingBindings();
        Company company = vm.companyObservable.get();
        if (company == null) {
            Toast.makeText(this, R.string.company_choose_company, Toast.LENGTH_SHORT).show();
            return;
        }
        Level1 level1 = vm.level1Observable.get();
        Level2 level2 = vm.level2Observable.get();
        Unit unit = vm.unitObservable.get();
        Department department = vm.departmentObservable.get();

        request.setCompanyId(company.getId());
        request.setCompanyName(company.getName());
        request.setLevel1Id(level1 == null ? null : level1.getId());
        request.setLevel2Id(level2 == null ? null : level2.getId());
        request.setCentroCustoUnidadeId(unit == null ? null : unit.getId());
        request.setCentroCustoDepartamentoId(department == null ? null : department.getId());
        request.setCentroCusto(vm.costCenterObservable.get());
        request.setExtra1(extraValue(company.isShowExtra1(), company.getExtra1List(),
                binding.extra1Spinner, binding.extra1EditText));
        request.setExtra2(extraValue(company.isShowExtra2(), company.getExtra2List(),
                binding.extra2Spinner, binding.extra2EditText));

        Intent data = new Intent();
        data.putExtra(EXTRA_CALL_TAXI_REQUEST, request);
        setResult(Activity.RESULT_OK, data);
        confirmed = true;
        finish();
    }

    /** Shows the extra values the request holds for the company chosen on opening. */
    private void restoreExtras() {
        Company company = vm.companyObservable.get();
        if (company == null || company.getId() == null || !company.getId().equals(request.getCompanyId())) {
            return;
        }
        showExtra(company.getExtra1List(), request.getExtra1(), binding.extra1Spinner, binding.extra1EditText);
        showExtra(company.getExtra2List(), request.getExtra2(), binding.extra2Spinner, binding.extra2EditText);
    }

    private static void showExtra(List<String> options, String value, Spinner spinner, EditText editText) {
        if (isEmpty(value)) {
            return;
        }
        if (options.isEmpty()) {
            editText.setText(value);
        } else {
            SpinnerOptionBinding.setspinnerOption(spinner, value);
        }
    }

    /**
     * An extra field's value: none when the company does not ask for it, the option chosen when it
     * has a list, otherwise the text typed (none when blank).
     */
    private static String extraValue(boolean shown, List<String> options, Spinner spinner, EditText editText) {
        if (!shown) {
            return null;
        }
        if (!options.isEmpty()) {
            return (String) SpinnerOptionBinding.selectedOption(spinner, spinner.getSelectedItemPosition());
        }
        String text = editText.getText().toString().trim();
        return text.isEmpty() ? null : text;
    }

    private static boolean isEmpty(String text) {
        return text == null || text.trim().isEmpty();
    }
}
