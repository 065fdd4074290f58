/*
 * Gathers one taxi call for the dispatch server. Callers fill it through the setters and
 * setOrigin, and getParams turns it into query parameters through addParams. Boolean options go
 * out as "1" or "0" and the date as yyyy-MM-dd HH:mm text. Object fields that are null are left
 * out, while the int fields are always sent. Besides passenger and origin data, it carries payment
 * choices, the company's levels, unit, department, cost centre and extras, and route estimates.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import android.location.Address;
import br.com.renrabex.taxifonecliente.service.AddressService;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public class CallTaxiRequest extends AndroidRequest {

    /**
     * Sent as seq; being an int, it goes out as 0 when never set.
     */
    private int seq;
    /**
     * The account e-mail and password are sent as email and password, as in AccountRequest, though
     * this class fills them itself.
     */
    private String email;
    private String password;
    private String re;
    private String cpf;
    private String name;
    private String mobile;
    /**
     * The street name, or, when setOrigin gets an address with no street, the full address
     * description.
     */
    private String address;
    /**
     * House number, sent as number; only setOrigin sets it, as there is no setter.
     */
    private String addressNumber;
    /**
     * Set by setReference, or by setOrigin for a favourite; setOrigin keeps the old value when the
     * address carries no reference extra.
     */
    private String reference;
    private String neighborhood;
    private String city;
    private String state;
    /**
     * Position text "lat,lng" as setOrigin writes it, sent as latlng.
     */
    private String latLng;
    /**
     * Destination text and its position, sent as destination and destination_latlng; they can only
     * be set, not read.
     */
    private String destination;
    private String destinationLatLng;
    private String requestType;
    private String payment;
    /**
     * Only the card's alias and holder CPF are sent, as ccard and ccard_cpf.
     */
    private CreditCardValues creditCard;
    private String creditCardOption;
    /**
     * Sent as boleto and eticket_password.
     */
    private String numeroBoleto;
    private String senhaEticket;
    private String promoCode;
    /**
     * Boxed, so it has three states: null sends nothing, true sends "1" and false sends "0".
     */
    private Boolean discount;
    /**
     * Null sends no date; otherwise it is formatted in the device's default time zone.
     */
    private Date date;
    /**
     * Starts at 1 in the constructor and is sent as passengers.
     */
    private int passangers;
    private int volumes;
    /**
     * The four option flags are always sent, as "1" or "0".
     */
    private boolean accessibility;
    private boolean airConditioner;
    private boolean taxiOpcional;
    private boolean taxiEspecial;
    private String carType;
    private String driverLanguage;
    private String companyId;
    /**
     * Kept for callers; addParams sends only companyId, as companyid.
     */
    private String companyName;
    private String level1Id;
    private String level2Id;
    /**
     * Sent as unit, department and cost_center.
     */
    private String centroCustoUnidadeId;
    private String centroCustoDepartamentoId;
    private String centroCusto;
    private String extra1;
    private String extra2;
    /**
     * Boxed, so a missing route estimate sends no distance or time.
     */
    private Double routeDistanceInKm;
    private Integer routeTimeInMinutes;
    /**
     * Held for callers; addParams does not send it.
     */
    private ValorBandeiradaResponse valorBandeiradaResponse;
    /**
     * Only settable here; sent as estimated_value when not null.
     */
    private Double estimatedValue;
    private String answer;
    private String paypalBillingAgreementId;
    private String paypalCustomerId;
    private String paypalUserCpf;
    private String paypalDeviceData;

    public void setSeq(int seq) {
        this.seq = seq;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getRe() {
        return re;
    }

    public void setRe(String re) {
        this.re = re;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        this.cpf = cpf;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getAddressNumber() {
        return addressNumber;
    }

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public String getNeighborhood() {
        return neighborhood;
    }

    public void setNeighborhood(String neighborhood) {
        this.neighborhood = neighborhood;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getLatLng() {
        return latLng;
    }

    public void setLatLng(String latLng) {
        this.latLng = latLng;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setDestinationLatLng(String destinationLatLng) {
        this.destinationLatLng = destinationLatLng;
    }

    public String getRequestType() {
        return requestType;
    }

    public void setRequestType(String requestType) {
        this.requestType = requestType;
    }

    public String getPayment() {
        return payment;
    }

    public void setPayment(String payment) {
        this.payment = payment;
    }

    public CreditCardValues getCreditCard() {
        return creditCard;
    }

    public void setCreditCard(CreditCardValues creditCard) {
        this.creditCard = creditCard;
    }

    public String getCreditCardOption() {
        return creditCardOption;
    }

    public void setCreditCardOption(String creditCardOption) {
        this.creditCardOption = creditCardOption;
    }

    public String getNumeroBoleto() {
        return numeroBoleto;
    }

    public void setNumeroBoleto(String numeroBoleto) {
        this.numeroBoleto = numeroBoleto;
    }

    public String getSenhaEticket() {
        return senhaEticket;
    }

    public void setSenhaEticket(String senhaEticket) {
        this.senhaEticket = senhaEticket;
    }

    public String getPromoCode() {
        return promoCode;
    }

    public void setPromoCode(String promoCode) {
        this.promoCode = promoCode;
    }

    public Boolean getDiscount() {
        return discount;
    }

    public void setDiscount(Boolean discount) {
        this.discount = discount;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getPassangers() {
        return passangers;
    }

    public void setPassangers(int passangers) {
        this.passangers = passangers;
    }

    public int getVolumes() {
        return volumes;
    }

    public void setVolumes(int volumes) {
        this.volumes = volumes;
    }

    public boolean isAccessibility() {
        return accessibility;
    }

    public void setAccessibility(boolean accessibility) {
        this.accessibility = accessibility;
    }

    public boolean isAirConditioner() {
        return airConditioner;
    }

    public void setAirConditioner(boolean airConditioner) {
        this.airConditioner = airConditioner;
    }

    public boolean isTaxiOpcional() {
        return taxiOpcional;
    }

    public void setTaxiOpcional(boolean taxiOpcional) {
        this.taxiOpcional = taxiOpcional;
    }

    public boolean isTaxiEspecial() {
        return taxiEspecial;
    }

    public void setTaxiEspecial(boolean taxiEspecial) {
        this.taxiEspecial = taxiEspecial;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getDriverLanguage() {
        return driverLanguage;
    }

    public void setDriverLanguage(String driverLanguage) {
        this.driverLanguage = driverLanguage;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getLevel1Id() {
        return level1Id;
    }

    public void setLevel1Id(String level1Id) {
        this.level1Id = level1Id;
    }

    public String getLevel2Id() {
        return level2Id;
    }

    public void setLevel2Id(String level2Id) {
        this.level2Id = level2Id;
    }

    public String getCentroCustoUnidadeId() {
        return centroCustoUnidadeId;
    }

    public void setCentroCustoUnidadeId(String centroCustoUnidadeId) {
        this.centroCustoUnidadeId = centroCustoUnidadeId;
    }

    public String getCentroCustoDepartamentoId() {
        return centroCustoDepartamentoId;
    }

    public void setCentroCustoDepartamentoId(String centroCustoDepartamentoId) {
        this.centroCustoDepartamentoId = centroCustoDepartamentoId;
    }

    public String getCentroCusto() {
        return centroCusto;
    }

    public void setCentroCusto(String centroCusto) {
        this.centroCusto = centroCusto;
    }

    public String getExtra1() {
        return extra1;
    }

    public void setExtra1(String extra1) {
        this.extra1 = extra1;
    }

    public String getExtra2() {
        return extra2;
    }

    public void setExtra2(String extra2) {
        this.extra2 = extra2;
    }

    public Double getRouteDistanceInKm() {
        return routeDistanceInKm;
    }

    public void setRouteDistanceInKm(Double routeDistanceInKm) {
        this.routeDistanceInKm = routeDistanceInKm;
    }

    public Integer getRouteTimeInMinutes() {
        return routeTimeInMinutes;
    }

    public void setRouteTimeInMinutes(Integer routeTimeInMinutes) {
        this.routeTimeInMinutes = routeTimeInMinutes;
    }

    public ValorBandeiradaResponse getValorBandeiradaResponse() {
        return valorBandeiradaResponse;
    }

    public void setValorBandeiradaResponse(ValorBandeiradaResponse valorBandeiradaResponse) {
        this.valorBandeiradaResponse = valorBandeiradaResponse;
    }

    public void setEstimatedValue(Double estimatedValue) {
        this.estimatedValue = estimatedValue;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getPaypalBillingAgreementId() {
        return paypalBillingAgreementId;
    }

    public void setPaypalBillingAgreementId(String paypalBillingAgreementId) {
        this.paypalBillingAgreementId = paypalBillingAgreementId;
    }

    public String getPaypalCustomerId() {
        return paypalCustomerId;
    }

    public void setPaypalCustomerId(String paypalCustomerId) {
        this.paypalCustomerId = paypalCustomerId;
    }

    public String getPaypalUserCpf() {
        return paypalUserCpf;
    }

    public void setPaypalUserCpf(String paypalUserCpf) {
        this.paypalUserCpf = paypalUserCpf;
    }

    public String getPaypalDeviceData() {
        return paypalDeviceData;
    }

    public void setPaypalDeviceData(String paypalDeviceData) {
        this.paypalDeviceData = paypalDeviceData;
    }

    /**
     * A new call is for one passenger; seq and volumes start at 0 and every flag at false.
     */
    public CallTaxiRequest() {
        passangers = 1;
    }

    /**
     * True when the payment text contains "eticket" after StringUtils.removeAccents, lower-casing
     * and dropping hyphens. For example, "E-Ticket" becomes "e-ticket", then "eticket", so it
     * matches. Null gives false.
     */
    public static boolean isPaymentEticket(String payment) {
        return payment != null && StringUtils.removeAccents(payment).toLowerCase().replace("-", "").contains("eticket");
    }

    /**
     * Street, number, reference, neighbourhood, city, state and position come from the address.
     */
    public void setOrigin(Address origin) {
        // With no thoroughfare, AddressService.getAddressDescription of the whole address is sent
        // as the street instead.
        address = origin.getThoroughfare() != null ? origin.getThoroughfare() : AddressService.getAddressDescription(origin);
        // Null when the address has no number, and then put leaves number out.
        addressNumber = origin.getSubThoroughfare();
        // Only addresses carrying the favourite reference extra, as FavoriteListFragment builds
        // them, set the reference; with none, any reference set before is kept.
        if (origin.getExtras() != null && origin.getExtras().get("EXTRA_FAVORITE_ADDRESS_REFERENCE") != null) {
            reference = (String) origin.getExtras().get("EXTRA_FAVORITE_ADDRESS_REFERENCE");
        }
        neighborhood = origin.getSubLocality();
        // City is taken from getSubAdminArea, not getLocality, and state from getAdminArea.
        city = origin.getSubAdminArea();
        state = origin.getAdminArea();
        // Joins the doubles' default text with a comma and no space, e.g. -23.55 and -46.63 give
        // "-23.55,-46.63". Address.getLatitude throws IllegalStateException when no latitude was
        // set.
        latLng = origin.getLatitude() + "," + origin.getLongitude();
    }

    /**
     * Adds the call's fields after the common ones, in this order. Several parameter names differ
     * from the fields, such as number, type, passengers, unit and department.
     */
    @Override
    protected void addParams(Map<String, Object> params) {
        put(params, "seq", seq);
        put(params, "email", email);
        put(params, "password", password);
        put(params, "re", re);
        put(params, "cpf", cpf);
        put(params, "name", name);
        put(params, "mobile", mobile);
        put(params, "address", address);
        put(params, "number", addressNumber);
        put(params, "reference", reference);
        put(params, "neighborhood", neighborhood);
        put(params, "city", city);
        put(params, "state", state);
        put(params, "latlng", latLng);
        put(params, "destination", destination);
        put(params, "destination_latlng", destinationLatLng);
        put(params, "type", requestType);
        put(params, "payment", payment);
        // The card's values go only when a card is set; a null alias or holder CPF drops just that
        // parameter.
        if (creditCard != null) {
            put(params, "ccard", creditCard.getAlias());
            put(params, "ccard_cpf", creditCard.getHolderCpf());
        }
        put(params, "boleto", numeroBoleto);
        put(params, "eticket_password", senhaEticket);
        put(params, "promocode", promoCode);
        put(params, "discount", discount == null ? null : (discount ? "1" : "0"));
        // A new formatter on each call. Locale.US keeps the digits and layout fixed, and HH is the
        // 24-hour clock, so 2:05 pm gives "14:05".
        put(params, "date", date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(date));
        put(params, "passengers", passangers);
        put(params, "volumes", volumes);
        // These flags are always sent, never dropped by put, unlike discount.
        put(params, "accessibility", accessibility ? "1" : "0");
        put(params, "air", airConditioner ? "1" : "0");
        put(params, "optional", taxiOpcional ? "1" : "0");
        put(params, "special", taxiEspecial ? "1" : "0");
        put(params, "car_type", carType);
        put(params, "driver_language", driverLanguage);
        put(params, "companyid", companyId);
        put(params, "level1", level1Id);
        put(params, "level2", level2Id);
        put(params, "unit", centroCustoUnidadeId);
        put(params, "department", centroCustoDepartamentoId);
        put(params, "cost_center", centroCusto);
        put(params, "extra1", extra1);
        put(params, "extra2", extra2);
        put(params, "distance", routeDistanceInKm);
        put(params, "time", routeTimeInMinutes);
        put(params, "estimated_value", estimatedValue);
        // answer and the PayPal values are sent only when set.
        put(params, "answer", answer);
        put(params, "paypal_agreement", paypalBillingAgreementId);
        put(params, "paypal_customer", paypalCustomerId);
        put(params, "paypal_cpf", paypalUserCpf);
        put(params, "paypal_device", paypalDeviceData);
    }
}
