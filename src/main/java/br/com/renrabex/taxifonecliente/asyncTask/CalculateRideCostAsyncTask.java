/*
 * Estimates a ride's fare off the UI thread and shows it in dialogs. Callers set inputs with the
 * fluent setters: an origin address, plus a destination or a known distance and time. Then they
 * execute the task. onPreExecute shows a blocking progress dialog. doInBackground works out the
 * route distance and time if needed, builds a car PriceCalculator (and a motorcycle one when the
 * config enables moto-taxi), and composes the message. calculate chooses rates either from the
 * config or from a per-city remote lookup. onPostExecute dismisses the progress dialog, shows the
 * dialogs and calls the OnSuccess callback. The distance, the remote rates and the calculators
 * stay in fields for the getters afterwards.
 */
package br.com.renrabex.taxifonecliente.asyncTask;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Address;
import android.os.AsyncTask;
import android.util.Log;

import br.com.renrabex.taxifonecliente.R;
import br.com.renrabex.taxifonecliente.remote.model.ConfigResponse;
import br.com.renrabex.taxifonecliente.remote.model.ValorBandeiradaResponse;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.service.DirectionsService;
import br.com.renrabex.taxifonecliente.service.PriceCalculator;
import br.com.renrabex.taxifonecliente.service.TaxifoneServiceClientFactory;
import br.com.renrabex.taxifonecliente.util.LangUtil;
import br.com.renrabex.taxifonecliente.util.StringUtils;
import br.com.renrabex.taxifonecliente.util.ToastUtil;
import br.com.renrabex.taxifonecliente.valueobject.DistanceAndTime;

import com.google.android.gms.maps.model.LatLng;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.Locale;

public class CalculateRideCostAsyncTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = CalculateRideCostAsyncTask.class.getSimpleName();

    /**
     * Recomputed on every calculate call and read later by ignoreCityWithoutValues to decide which
     * dialog comes first.
     */
    private boolean isUsingRateFromConfig;
    /**
     * Both dialog flags default to false, so unless the setters enable them, onPostExecute shows
     * nothing and only the callback sees the result.
     */
    private boolean showCityWithoutValuesDialog;
    private boolean showEstimationDialog;
    /**
     * Becomes true only after the whole estimate message is built; onPostExecute and showDialogs
     * do nothing while it is false.
     */
    private boolean isSuccess;

    private CharSequence estimationDialogTitle;

    private String estimationMessage;

    private ProgressDialog carregandoProgressDialog;
    private DistanceAndTime distanceAndTime;
    /**
     * Remote per-city rates. Once fetched, they are kept, so the motorcycle pass reuses the car
     * pass's response. A caller can also preset them to skip the request.
     */
    private ValorBandeiradaResponse valorBandeiradaResponse;

    private PriceCalculator carCalculator;
    private PriceCalculator motorcycleCalculator;

    private Context context;
    private LatLng destination;
    private Address originAddress;

    private ConfigResponse config;

    private OnSuccess onSuccess;

    public CalculateRideCostAsyncTask(Context context, ConfigResponse config) {
        this.context = context;
        this.config = config;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Not cancelable so the user can't dismiss it mid-calculation; it is closed in
        // onPostExecute or onCancelled.
        carregandoProgressDialog = new ProgressDialog(context, 0);
        carregandoProgressDialog.setCancelable(false);
        carregandoProgressDialog.setTitle(context.getResources().getString(R.string.wait));
        carregandoProgressDialog.setMessage(context.getResources().getString(R.string.calculating));
        carregandoProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // A supplied distance and time is reused only when both values are present. Otherwise
            // the route is computed from originAddress and destination, which must both be set, or
            // the resulting exception lands in the catch below.
            if (distanceAndTime == null || distanceAndTime.distanceInKm == null || distanceAndTime.timeInMinutes == null) {
                LatLng origin = new LatLng(originAddress.getLatitude(), originAddress.getLongitude());
                distanceAndTime = DirectionsService.create().calculateDistanceAndTime(origin, destination, config.isShortRoute());
            }

            // A null route leaves isSuccess false, so nothing is shown and no toast appears.
            if (distanceAndTime == null) {
                return null;
            }

            // A null calculator means the remote rates could not be obtained; calculate has
            // already shown a toast.
            carCalculator = calculate(config, CarType.CAR);
            if (carCalculator == null) {
                return null;
            }

            // The flag-1/flag-2 start times and the Saturday window come from the config and are
            // set before formatResult is called with the current date.
            carCalculator.setB1StartTime(config.getTarifaBandeira1Inicio());
            carCalculator.setB2StartTime(config.getTarifaBandeira2Inicio());
            carCalculator.setB1StartTimeSaturday(config.getTarifaBandeira1InicioSabado());
            carCalculator.setB1EndTimeSaturday(config.getTarifaBandeira1FimSabado());

            // The pattern uses the default locale's decimal separator and keeps at most one
            // decimal, e.g. 12.34 km becomes "12.3" and 5.0 becomes "5".
            DecimalFormat formatter = (DecimalFormat)NumberFormat.getInstance();
            formatter.applyPattern("#.#");
            String distanceText = formatter.format(distanceAndTime.distanceInKm);

            StringBuilder builder = new StringBuilder();
            builder.append("Trajeto: ").append(distanceText).append(" km\n");
            builder.append("Tempo: ").append(distanceAndTime.timeInMinutes).append(" min\n");

            // A single Date is shared so the car and motorcycle results are priced for the same
            // moment.
            Date date = new Date();

            // With moto-taxi enabled, both results appear under their own headings; otherwise only
            // the car result appears, without a heading.
            if (config.isMotoTaxi()) {
                motorcycleCalculator = calculate(config, CarType.MOTORCICLE);
                if (motorcycleCalculator == null) {
                    return null;
                }

                if (motorcycleCalculator != null) {
                    motorcycleCalculator.setB1StartTime(config.getTarifaBandeira1Inicio());
                    motorcycleCalculator.setB2StartTime(config.getTarifaBandeira2Inicio());
                    motorcycleCalculator.setB1StartTimeSaturday(config.getTarifaBandeira1InicioSabado());
                    motorcycleCalculator.setB1EndTimeSaturday(config.getTarifaBandeira1FimSabado());

                    builder.append("\n");
                    builder.append("Táxi:\n").append(carCalculator.formatResult(date)).append("\n\n");
                    builder.append("Moto-Táxi:\n").append(motorcycleCalculator.formatResult(date));
                }
            } else {
                builder.append("\n\n");
                builder.append(carCalculator.formatResult(date));
            }
            // The config's tariff message is used when it is non-empty; otherwise the string
            // resource is the fallback.
            String warning = StringUtils.notEmptyOrElse(config.getTarifaMsg(), context.getString(R.string.ride_cost_warning));
            builder.append("\n\n").append(warning);

            isSuccess = true;
            estimationMessage = builder.toString();
        } catch (Exception e) {
            Log.e("app", "erro inesperado", e);
            ToastUtil.showWithMainThread("Não foi possível calcular estimativa.", context);
        }

        return null;
    }

    /**
     * Starts from the config rates for the given vehicle, with missing values treated as 0. If the
     * config can't be used, it fetches the remote per-city rates and they replace the config
     * rates. It then returns a PriceCalculator that has already run calculate().
     */
    private PriceCalculator calculate(ConfigResponse config, CarType carType) throws Exception {
        double priceStart = 0.0;
        double priceKm1 = 0.0;
        double priceKm2 = 0.0;

        if (carType == CarType.CAR) {
            priceStart = LangUtil.valueOrElse(config.getTarifaBandeirada(), 0d);
            priceKm1 = LangUtil.valueOrElse(config.getTarifaKmB1(), 0d);
            priceKm2 = LangUtil.valueOrElse(config.getTarifaKmB2(), 0d);

            // For cars, long rides switch to the above-threshold per-km rates, e.g. a threshold of
            // 10 and a distance of 12.5 km replaces whichever of the two rates are set.
            if (config.getTarifaAcimaDeKm() != null && distanceAndTime.distanceInKm >= config.getTarifaAcimaDeKm()) {
                if (config.getTarifaKmB1AcimaDe() != null) {
                    priceKm1 = config.getTarifaKmB1AcimaDe();
                }
                if (config.getTarifaKmB2AcimaDe() != null) {
                    priceKm2 = config.getTarifaKmB2AcimaDe();
                }
            }
        } else if (carType == CarType.MOTORCICLE) {
            priceStart = LangUtil.valueOrElse(config.getTarifaMotoBandeirada(), 0d);
            priceKm1 = LangUtil.valueOrElse(config.getTarifaMotoKmB1(), 0d);
            priceKm2 = LangUtil.valueOrElse(config.getTarifaMotoKmB2(), 0d);
        }

        // Only the car tariff fields are checked, even when pricing the motorcycle, so both
        // vehicle types follow the same source decision.
        isUsingRateFromConfig = AddressService.isStandardCity(originAddress, config)
                && config.getTarifaBandeirada() != null
                && config.getTarifaKmB1() != null
                && config.getTarifaKmB2() != null;

        if (!isUsingRateFromConfig) {
            if (valorBandeiradaResponse == null) {
                // The lookup passes the origin's sub-admin area and admin area, and it runs at
                // most once per task while the response is kept.
                valorBandeiradaResponse = TaxifoneServiceClientFactory.create().valorBandeirada(originAddress.getSubAdminArea(), originAddress.getAdminArea());
            }

            // On failure no calculator is built, so no estimate is shown.
            if (valorBandeiradaResponse == null || valorBandeiradaResponse.isErro()) {
                isSuccess = false;
                ToastUtil.showWithMainThread("Não foi possível obter valores para cálculo de estimativa.", context);
                return null;
            } else {
                if (carType == CarType.CAR) {
                    priceStart = LangUtil.valueOrElse(valorBandeiradaResponse.getValorBandeirada(), 0d);
                    priceKm1   = LangUtil.valueOrElse(valorBandeiradaResponse.getValorKmB1(), 0d);
                    priceKm2   = LangUtil.valueOrElse(valorBandeiradaResponse.getValorKmB2(), 0d);

                    // The remote response has its own distance threshold, applied in the same way
                    // as the config one for cars.
                    if (valorBandeiradaResponse.getValorAcimaDeKm() != null && distanceAndTime.distanceInKm >= valorBandeiradaResponse.getValorAcimaDeKm()) {
                        if (valorBandeiradaResponse.getValorKmB1AcimaDe() != null) {
                            priceKm1 = valorBandeiradaResponse.getValorKmB1AcimaDe();
                        }
                        if (valorBandeiradaResponse.getValorKmB2AcimaDe() != null) {
                            priceKm2 = valorBandeiradaResponse.getValorKmB2AcimaDe();
                        }
                    }
                } else if (carType == CarType.MOTORCICLE) {
                    priceStart = LangUtil.valueOrElse(valorBandeiradaResponse.getValorMotoBandeirada(), 0d);
                    priceKm1   = LangUtil.valueOrElse(valorBandeiradaResponse.getValorMotoKmB1(), 0d);
                    priceKm2   = LangUtil.valueOrElse(valorBandeiradaResponse.getValorMotoKmB2(), 0d);
                }
            }
        }

        PriceCalculator calculator = new PriceCalculator();
        calculator.setDistanceInKm(distanceAndTime.distanceInKm);
        calculator.setPriceStart(priceStart);
        calculator.setPriceKmB1(priceKm1);
        calculator.setPriceKmB2(priceKm2);
        // A missing rate factor is passed as 0; the remaining settings come from the config
        // whichever rate source was used.
        calculator.setRateFactor(LangUtil.valueOrElse(config.getTarifaFator(), 0d));
        calculator.setPriceTable(config.getPriceTableItems());
        calculator.setHasDiscount(config.hasDiscount());
        calculator.setDiscountValueString(config.getDescontoValor());
        calculator.setCostMin(config.getRideCostMin());
        calculator.setCostMinWithDiscount(config.getRideCostMinWithDiscount());
        // The returned calculator has already computed its result, so callers only format it.
        calculator.calculate();

        return calculator;
    }

    private double applyRateFactor(double value, double factor) {
        return value * (1.0 - factor / 100.0);
    }

    private String formatCurrency(double value) {
        return String.format(new Locale("pt", "BR"), "R$%.0f", value);
    }

    private double roundUp(double value, double unit) {
        return unit * Math.ceil(value / unit);
    }

    private double roundUp(double value) {
        return Math.ceil(value);
    }

    @Override
    protected void onCancelled() {
        // AsyncTask calls onCancelled instead of onPostExecute after a cancel, so the progress
        // dialog must be closed here.
        if (carregandoProgressDialog != null && carregandoProgressDialog.isShowing()) {
            carregandoProgressDialog.dismiss();
        }
    }

    /**
     * Verifica cidades que não possuem tabela no banco. Para evitar que estimativas
     * sejam exibidas nesses casos pode-se utilizar esta validação no callback passado
     * para o evento onSuccess.
     * @return True, caso não seja utilizado valores padrão do estado para cidades não cadastradas.
     * False, caso contrário.
     */
    public boolean ignoreCityWithoutValues() {
        if (isUsingRateFromConfig) {
            return true;
        }

        // Without a remote response this returns false, so the city-without-values notice is
        // chosen.
        return valorBandeiradaResponse != null && valorBandeiradaResponse.temCadastro();
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        // When the task has been cancelled, onCancelled has already dismissed the progress dialog.
        if (isCancelled()) {
            return;
        }

        if (carregandoProgressDialog.isShowing()) {
            carregandoProgressDialog.dismiss();
        }

        if (isSuccess) {
            showDialogs();

            // The callback receives the task itself, so it can read the getters or call
            // showDialogs again after its own checks.
            if (onSuccess != null) {
                onSuccess.execute(this);
            }
        }
    }

    /**
     * When the rates are for this city, the estimate is shown directly; otherwise the notice about
     * using the state capital's values comes first.
     */
    public void showDialogs() {
        if (isSuccess) {
            if (ignoreCityWithoutValues()) {
                showEstimation();
            } else {
                showCityWithoutValues();
            }
        }
    }

    private void showCityWithoutValues() {
        // If the notice is disabled, the estimate is not shown on this path either, because only
        // the notice's OK button opens it.
        if (!showCityWithoutValuesDialog) {
            return;
        }

        new AlertDialog.Builder(context)
                .setCancelable(false)
                .setTitle(R.string.attention)
                .setMessage("Não possuímos valores exatos para a cidade "
                        + originAddress.getSubAdminArea()
                        + ". Serão utilizados valores da capital do estado ("
                        + originAddress.getAdminArea() + ").")
                .setPositiveButton(android.R.string.ok, (dialog, which) -> showEstimation()).show();
    }

    private void showEstimation() {
        if (!showEstimationDialog) {
            return;
        }

        new AlertDialog.Builder(context)
                .setTitle(StringUtils.isNullOrEmpty(estimationDialogTitle)
                        ? context.getString(R.string.attention)
                        : estimationDialogTitle)
                .setMessage(estimationMessage)
                .setPositiveButton(android.R.string.ok, null).show();
    }

    public CalculateRideCostAsyncTask setOriginAddress(Address originAddress) {
        this.originAddress = originAddress;
        return this;
    }

    public CalculateRideCostAsyncTask setDestination(LatLng destination) {
        this.destination = destination;
        return this;
    }

    public CalculateRideCostAsyncTask setDestinationAddress(Address destinationAddress) {
        // A null address leaves any earlier destination in place.
        if (destinationAddress != null) {
            setDestination(new LatLng(destinationAddress.getLatitude(), destinationAddress.getLongitude()));
        }
        return this;
    }

    public CalculateRideCostAsyncTask setShowCityWithoutValuesDialog(boolean showCityWithoutValuesDialog) {
        this.showCityWithoutValuesDialog = showCityWithoutValuesDialog;
        return this;
    }

    public CalculateRideCostAsyncTask setShowEstimationDialog(boolean show) {
        this.showEstimationDialog = show;
        return this;
    }

    public CalculateRideCostAsyncTask setOnSuccess(OnSuccess onSuccess) {
        this.onSuccess = onSuccess;
        return this;
    }

    public CalculateRideCostAsyncTask setDistanceAndTime(DistanceAndTime distanceAndTime) {
        this.distanceAndTime = distanceAndTime;
        return this;
    }

    public CalculateRideCostAsyncTask setDistanceAndTime(Double distanceInKm, Integer timeInMinutes) {
        this.distanceAndTime = new DistanceAndTime(distanceInKm, timeInMinutes, false);
        return this;
    }

    public CalculateRideCostAsyncTask setValorBandeiradaResponse(ValorBandeiradaResponse valorBandeiradaResponse) {
        this.valorBandeiradaResponse = valorBandeiradaResponse;
        return this;
    }

    public CalculateRideCostAsyncTask setEstimationDialogTitle(CharSequence estimationDialogTitle) {
        this.estimationDialogTitle = estimationDialogTitle;
        return this;
    }

    public DistanceAndTime getDistanceAndTime() {
        return distanceAndTime;
    }

    public ValorBandeiradaResponse getValorBandeiradaResponse() {
        return valorBandeiradaResponse;
    }

    public PriceCalculator getCarCalculator() {
        return carCalculator;
    }

    public void setCarCalculator(PriceCalculator carCalculator) {
        this.carCalculator = carCalculator;
    }

    public PriceCalculator getMotorcycleCalculator() {
        return motorcycleCalculator;
    }

    public void setMotorcycleCalculator(PriceCalculator motorcycleCalculator) {
        this.motorcycleCalculator = motorcycleCalculator;
    }

    public String getEstimationMessage() {
        return estimationMessage;
    }

    /**
     * Runs on the main thread from onPostExecute, only when the estimate was built.
     */
    public interface OnSuccess {
        void execute(CalculateRideCostAsyncTask task);
    }

    /**
     * Selects which config and remote rate fields calculate reads.
     */
    enum CarType {
        CAR, MOTORCICLE
    }
}
