/*
 * Holds the configuration the server returns, parsed from XML by Simple; strict = false skips
 * elements the class does not declare, and every declared element is optional. A missing element
 * leaves a primitive boolean false and a String, Integer or Double null. Most members hand back a
 * field as parsed. The derived ones turn comma-separated text into trimmed lists through split,
 * the semicolon-separated price table into PriceTableItem objects, the Foursquare credentials into
 * an ordered map, and count or flag text into an int or boolean. Setters let the caller replace
 * parsed values, and the derived getters read the current field each time they run.
 */
package br.com.renrabex.taxifonecliente.remote.model;

import br.com.renrabex.taxifonecliente.model.PointOfInterest;
import br.com.renrabex.taxifonecliente.util.StringUtils;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Root(strict = false)
public class ConfigResponse implements Serializable {

    /**
     * Simple converts the element text to a Date; a missing element leaves null.
     */
    @Element(required = false)
    private Date lastUpdateDate;
    @Element(required = false)
    private String mapType;
    /**
     * This and radarTimer are boxed Integers that stay null when the element is missing, so
     * unboxing them without a check throws NullPointerException.
     */
    @Element(required = false)
    private Integer zoomDefault;
    @Element(required = false)
    private Integer radarTimer;
    /**
     * This and the other primitive boolean flags read as false when their element is missing,
     * because the field keeps its default value.
     */
    @Element(required = false)
    private boolean motoTaxi;
    @Element(required = false)
    private boolean addressAutocomplete;
    @Element(required = false)
    private boolean reportServiceError;
    @Element(required = false)
    private boolean shortRoute;
    @Element(required = false)
    private boolean calcularValorCorrida;
    @Element(required = false)
    private boolean askDestination;
    @Element(required = false)
    private boolean forcarInformarCartao;
    @Element(required = false)
    private boolean showParticular;
    @Element(required = false)
    private boolean showEmpresa;
    @Element(required = false)
    private boolean showAgenda;
    @Element(required = false)
    private boolean showQtdePassageiros;
    @Element(required = false)
    private boolean showQtdeBagagens;
    @Element(required = false)
    private boolean showAccessibility;
    @Element(required = false)
    private boolean showArCondicionado;
    @Element(required = false)
    private boolean showExtra1;
    @Element(required = false)
    private boolean showExtra2;
    /**
     * taxiOpcional and taxiEspecial are returned as raw text; this class gives them no list or
     * flag form.
     */
    @Element(required = false)
    private String taxiOpcional;
    @Element(required = false)
    private String taxiEspecial;
    /**
     * carTypes, driverLanguages, formaPagamento, formaPgtoEmpresa and bandeirasCCredito are
     * comma-separated text, and each is turned into a trimmed list by its matching list getter.
     */
    @Element(required = false)
    private String carTypes;
    @Element(required = false)
    private String driverLanguages;
    @Element(required = false)
    private String formaPagamento;
    @Element(required = false)
    private String formaPgtoEmpresa;
    @Element(required = false)
    private String bandeirasCCredito;
    @Element(required = false)
    private String desconto;
    @Element(required = false)
    private String descontoMsg;
    /**
     * hasDiscount is decided by this field alone; desconto and descontoMsg are not consulted
     * there.
     */
    @Element(required = false)
    private String descontoValor;
    @Element(required = false)
    private boolean descontoDefault;
    @Element(required = false)
    private boolean exibirDescontoValor;
    /**
     * Kept as text; isFixedPrice decides which strings count as true.
     */
    @Element(required = false)
    private String fixedPrice;
    @Element(required = false)
    private String rideCost;
    @Element(required = false)
    private String rideCostDescrParticular;
    @Element(required = false)
    private String rideCostDescrCompany;
    /**
     * This Double and every tarifa Double below stay null when absent, so check them before
     * unboxing.
     */
    @Element(required = false)
    private Double rideCostMin;
    @Element(required = false)
    private Double rideCostMinWithDiscount;
    /**
     * Text holding a count; getQtdePedidosAgendadosAsInt converts it.
     */
    @Element(required = false)
    private String qtdePedidosAgendados;
    @Element(required = false)
    private String tarifaEstado;
    /**
     * Comma-separated, and split into a list by getTarifaCidadeList.
     */
    @Element(required = false)
    private String tarifaCidades;
    @Element(required = false)
    private Double tarifaBandeirada;
    @Element(required = false)
    private Double tarifaKmB1;
    @Element(required = false)
    private Double tarifaKmB2;
    @Element(required = false)
    private Double tarifaAcimaDeKm;
    @Element(required = false)
    private Double tarifaKmB1AcimaDe;
    @Element(required = false)
    private Double tarifaKmB2AcimaDe;
    @Element(required = false)
    private Double tarifaMotoBandeirada;
    @Element(required = false)
    private Double tarifaMotoKmB1;
    @Element(required = false)
    private Double tarifaMotoKmB2;
    @Element(required = false)
    private Double tarifaFator;
    @Element(required = false)
    private String tarifaMsg;
    /**
     * These four tarifa strings are returned unparsed.
     */
    @Element(required = false)
    private String tarifaBandeira1Inicio;
    @Element(required = false)
    private String tarifaBandeira2Inicio;
    @Element(required = false)
    private String tarifaBandeira1InicioSabado;
    @Element(required = false)
    private String tarifaBandeira1FimSabado;
    /**
     * Semicolon-separated km:price pairs, parsed on each call to getPriceTableItems.
     */
    @Element(required = false)
    private String priceTable;
    @Element(required = false)
    private String pointsName;
    /**
     * inline = true means the point elements sit directly under the root with no wrapper element,
     * and each becomes one PointOfInterest; with none present the field stays null.
     */
    @ElementList(required = false, inline = true, entry = "point")
    private List<PointOfInterest> point;
    @Element(required = false)
    private String foursquareClientId;
    /**
     * Parsed only on demand, so after setFoursquareCredentials replaces the text, the next map
     * reflects the new value.
     */
    @Element(required = false)
    private String foursquareCredentials;
    @Element(required = false)
    private String googleApiKey;
    @Element(required = false)
    private String paypalUser;
    @Element(required = false)
    private String paypalPlusProfile;
    @Element(required = false)
    private String ipagId;
    @Element(required = false)
    private String ipagKey;
    @Element(required = false)
    private String ipagAuth;

    public void setLastUpdateDate(Date lastUpdateDate) {
        this.lastUpdateDate = lastUpdateDate;
    }

    public String getMapType() {
        return mapType;
    }

    public Integer getZoomDefault() {
        return zoomDefault;
    }

    public Integer getRadarTimer() {
        return radarTimer;
    }

    public boolean isMotoTaxi() {
        return motoTaxi;
    }

    public boolean isAddressAutocomplete() {
        return addressAutocomplete;
    }

    public void setAddressAutocomplete(boolean addressAutocomplete) {
        this.addressAutocomplete = addressAutocomplete;
    }

    public boolean isReportServiceError() {
        return reportServiceError;
    }

    public boolean isShortRoute() {
        return shortRoute;
    }

    public boolean isCalcularValorCorrida() {
        return calcularValorCorrida;
    }

    public void setShowQtdePassageiros(boolean showQtdePassageiros) {
        this.showQtdePassageiros = showQtdePassageiros;
    }

    public void setShowQtdeBagagens(boolean showQtdeBagagens) {
        this.showQtdeBagagens = showQtdeBagagens;
    }

    public void setShowAccessibility(boolean showAccessibility) {
        this.showAccessibility = showAccessibility;
    }

    public void setShowArCondicionado(boolean showArCondicionado) {
        this.showArCondicionado = showArCondicionado;
    }

    public String getTaxiOpcional() {
        return taxiOpcional;
    }

    public void setTaxiOpcional(String taxiOpcional) {
        this.taxiOpcional = taxiOpcional;
    }

    public String getTaxiEspecial() {
        return taxiEspecial;
    }

    public void setTaxiEspecial(String taxiEspecial) {
        this.taxiEspecial = taxiEspecial;
    }

    public void setCarTypes(String carTypes) {
        this.carTypes = carTypes;
    }

    public void setDriverLanguages(String driverLanguages) {
        this.driverLanguages = driverLanguages;
    }

    public String getDesconto() {
        return desconto;
    }

    public void setDesconto(String desconto) {
        this.desconto = desconto;
    }

    public String getDescontoMsg() {
        return descontoMsg;
    }

    public void setDescontoMsg(String descontoMsg) {
        this.descontoMsg = descontoMsg;
    }

    public String getDescontoValor() {
        return descontoValor;
    }

    public void setDescontoValor(String descontoValor) {
        this.descontoValor = descontoValor;
    }

    public boolean isDescontoDefault() {
        return descontoDefault;
    }

    public boolean isExibirDescontoValor() {
        return exibirDescontoValor;
    }

    public String getFixedPrice() {
        return fixedPrice;
    }

    public void setFixedPrice(String fixedPrice) {
        this.fixedPrice = fixedPrice;
    }

    public String getRideCost() {
        return rideCost;
    }

    public String getRideCostDescrParticular() {
        return rideCostDescrParticular;
    }

    public void setRideCostDescrParticular(String rideCostDescrParticular) {
        this.rideCostDescrParticular = rideCostDescrParticular;
    }

    public String getRideCostDescrCompany() {
        return rideCostDescrCompany;
    }

    public void setRideCostDescrCompany(String rideCostDescrCompany) {
        this.rideCostDescrCompany = rideCostDescrCompany;
    }

    public Double getRideCostMin() {
        return rideCostMin;
    }

    public Double getRideCostMinWithDiscount() {
        return rideCostMinWithDiscount;
    }

    public void setQtdePedidosAgendados(String qtdePedidosAgendados) {
        this.qtdePedidosAgendados = qtdePedidosAgendados;
    }

    public String getTarifaEstado() {
        return tarifaEstado;
    }

    public void setTarifaEstado(String tarifaEstado) {
        this.tarifaEstado = tarifaEstado;
    }

    public void setTarifaCidades(String tarifaCidades) {
        this.tarifaCidades = tarifaCidades;
    }

    public Double getTarifaBandeirada() {
        return tarifaBandeirada;
    }

    public Double getTarifaKmB1() {
        return tarifaKmB1;
    }

    public Double getTarifaKmB2() {
        return tarifaKmB2;
    }

    public void setTarifaKmB2(Double tarifaKmB2) {
        this.tarifaKmB2 = tarifaKmB2;
    }

    public Double getTarifaAcimaDeKm() {
        return tarifaAcimaDeKm;
    }

    public Double getTarifaKmB1AcimaDe() {
        return tarifaKmB1AcimaDe;
    }

    public Double getTarifaKmB2AcimaDe() {
        return tarifaKmB2AcimaDe;
    }

    public Double getTarifaMotoBandeirada() {
        return tarifaMotoBandeirada;
    }

    public Double getTarifaMotoKmB1() {
        return tarifaMotoKmB1;
    }

    public Double getTarifaMotoKmB2() {
        return tarifaMotoKmB2;
    }

    public Double getTarifaFator() {
        return tarifaFator;
    }

    public String getTarifaMsg() {
        return tarifaMsg;
    }

    public String getTarifaBandeira1Inicio() {
        return tarifaBandeira1Inicio;
    }

    public String getTarifaBandeira2Inicio() {
        return tarifaBandeira2Inicio;
    }

    public String getTarifaBandeira1InicioSabado() {
        return tarifaBandeira1InicioSabado;
    }

    public String getTarifaBandeira1FimSabado() {
        return tarifaBandeira1FimSabado;
    }

    public void setPriceTable(String priceTable) {
        this.priceTable = priceTable;
    }

    public String getPointsName() {
        return pointsName;
    }

    public String getFoursquareClientId() {
        return foursquareClientId;
    }

    public String getFoursquareCredentials() {
        return foursquareCredentials;
    }

    public void setFoursquareCredentials(String foursquareCredentials) {
        this.foursquareCredentials = foursquareCredentials;
    }

    public String getGoogleApiKey() {
        return googleApiKey;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public String getPaypalUser() {
        return paypalUser;
    }

    public void setPaypalUser(String paypalUser) {
        this.paypalUser = paypalUser;
    }

    public String getPaypalPlusProfile() {
        return paypalPlusProfile;
    }

    public String getIpagId() {
        return ipagId;
    }

    public String getIpagKey() {
        return ipagKey;
    }

    public void setIpagKey(String ipagKey) {
        this.ipagKey = ipagKey;
    }

    public String getIpagAuth() {
        return ipagAuth;
    }

    /**
     * The getters from here on drop the is prefix; Simple maps the annotated fields directly, so
     * getter names do not affect parsing.
     */
    public boolean askDestination() {
        return askDestination;
    }

    public boolean forcarInformarCartao() {
        return forcarInformarCartao;
    }

    public boolean showParticular() {
        return showParticular;
    }

    public boolean showEmpresa() {
        return showEmpresa;
    }

    public boolean showAgenda() {
        return showAgenda;
    }

    public boolean showQtdePassageiros() {
        return showQtdePassageiros;
    }

    public boolean showQtdeBagagens() {
        return showQtdeBagagens;
    }

    public boolean showAccessibility() {
        return showAccessibility;
    }

    public boolean showArCondicionado() {
        return showArCondicionado;
    }

    public boolean showExtra1() {
        return showExtra1;
    }

    public boolean showExtra2() {
        return showExtra2;
    }

    /**
     * True for any non-empty descontoValor such as "10"; null or empty gives false, whatever
     * desconto says.
     */
    public boolean hasDiscount() {
        return !StringUtils.isNullOrEmpty(descontoValor);
    }

    /**
     * Calling equals on the literal keeps null safe: "1", "true" or "TRUE" give true; null, "0",
     * "false" or "yes" give false.
     */
    public boolean isFixedPrice() {
        return "1".equals(fixedPrice) || "true".equalsIgnoreCase(fixedPrice);
    }

    /**
     * Missing or empty gives 0 and "3" gives 3; parseInt does not trim, so " 3" or any non-numeric
     * text throws NumberFormatException.
     */
    public int getQtdePedidosAgendadosAsInt() {
        return StringUtils.isNullOrEmpty(qtdePedidosAgendados) ? 0 : Integer.parseInt(qtdePedidosAgendados);
    }

    /**
     * Each split-based list getter builds a new list on every call, so changing the returned list
     * does not touch the stored string.
     */
    public List<String> getCarTypeList() {
        return split(carTypes);
    }

    public List<String> getDriverLanguageList() {
        return split(driverLanguages);
    }

    public List<String> getFormaPagamentoList() {
        return split(formaPagamento);
    }

    public List<String> getFormaPgtoEmpresaList() {
        return split(formaPgtoEmpresa);
    }

    public List<String> getBandeirasCCred() {
        return split(bandeirasCCredito);
    }

    public List<String> getTarifaCidadeList() {
        return split(tarifaCidades);
    }

    /**
     * Returns the parsed list itself when present, so changes made through it alter this response;
     * when no point element was read, a fresh empty list is returned instead of null.
     */
    public List<PointOfInterest> getPointsItems() {
        return point == null ? new ArrayList<>() : point;
    }

    /**
     * The price table is "km:price" pairs separated by ';': a ride of up to km costs price.
     */
    public List<PriceTableItem> getPriceTableItems() {
        List<PriceTableItem> items = new ArrayList<>();
        // A missing or empty priceTable yields no pairs and an empty list, and items keep the
        // order of the text with no sorting.
        for (String pair : split(priceTable, ";")) {
            // Example: "5 : 20.5;10:35" gives (5.0, 20.5) then (10.0, 35.0). Only the first two
            // pieces are read, so extra ':' segments are dropped. A pair with no ':', including an
            // empty piece from ";;", makes parts[1] throw ArrayIndexOutOfBoundsException, and
            // non-numeric text makes Double.valueOf throw NumberFormatException.
            String[] parts = pair.split(":");
            items.add(new PriceTableItem(Double.valueOf(parts[0].trim()), Double.valueOf(parts[1].trim())));
        }
        return items;
    }

    /**
     * The Foursquare credentials are "clientId:clientSecret" pairs separated by ','.
     */
    public Map<String, String> getFoursquareClientIdsAndSecrets() {
        Map<String, String> credentials = new LinkedHashMap<>();
        for (String pair : split(foursquareCredentials)) {
            // Example: "idA:s1, idB" gives {idA=s1, idB=""}; a missing secret becomes an empty
            // string rather than null, and segments after a second ':' are dropped.
            String[] parts = pair.split(":");
            // A repeated client id keeps its first position but takes the later secret, since
            // LinkedHashMap.put replaces the value in place.
            credentials.put(parts[0].trim(), parts.length > 1 ? parts[1].trim() : "");
        }
        return credentials;
    }

    /**
     * Comma is the separator for every list getter except the price table.
     */
    private static List<String> split(String text) {
        return split(text, ",");
    }

    /**
     * The separator is a regular expression for String.split, and "," and ";" need no escaping.
     * Example: "A, B ,C" gives [A, B, C]. String.split drops trailing empty pieces, so "A,B,"
     * gives [A, B], but inner ones stay, so "A,,B" gives [A, "", B].
     */
    private static List<String> split(String text, String separator) {
        List<String> items = new ArrayList<>();
        // Null or empty text gives an empty list, never null.
        if (!StringUtils.isNullOrEmpty(text)) {
            for (String item : text.split(separator)) {
                items.add(item.trim());
            }
        }
        return items;
    }

    /**
     * An immutable km and price pair, one for each entry of the price table, in text order.
     */
    public static class PriceTableItem implements Serializable {
        public final double km;
        public final double price;

        public PriceTableItem(double km, double price) {
            this.km = km;
            this.price = price;
        }
    }
}
