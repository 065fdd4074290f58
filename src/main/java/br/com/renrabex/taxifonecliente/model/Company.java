package br.com.renrabex.taxifonecliente.model;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A company the passenger may charge a ride to, read from the account's companies
 * ({@code LoginRequest.getEmpresasSerializadas()}) by {@link #parseCompanies(String)}.
 *
 * <p>That text is a JSON array of company objects. Every member may be left out (or be null); ids
 * are strings, though JSON numbers are read as well:
 * <pre>
 * [
 *   {
 *     "id": "1",
 *     "name": "Transportes Alfa",
 *     "extra1": "Projeto",                     label of the first extra field; absent or empty hides it
 *     "extra2": "Motivo",                      label of the second extra field
 *     "extra1List": ["Projeto A", "Projeto B"], options of the first extra field; absent or empty
 *                                              makes it a free-text field
 *     "extra2List": [],                        options of the second extra field
 *     "level1List": [                          first-level divisions, each with its second level
 *       { "id": "11", "name": "Diretoria", "level2List": [ { "id": "111", "name": "Comercial" } ] }
 *     ],
 *     "units": [                               units, each with its departments
 *       { "id": "21", "name": "Matriz", "departments": [ { "id": "211", "name": "Financeiro" } ] }
 *     ],
 *     "costCenters": ["CC 100", "CC 200"]      cost centres, plain names
 *   },
 *   { "id": "2", "name": "Beta Ltda", "extra1": "Matricula", "extra2": "Observacao" }
 * ]
 * </pre>
 * Each item's {@code toString()} is its name, which is what the screen's spinners show.
 */
public class Company extends CompanyOption {

    private static final Type LIST_TYPE = new TypeToken<List<Company>>() { }.getType();

    private String extra1;
    private String extra2;
    private List<String> extra1List;
    private List<String> extra2List;
    private List<Level1> level1List;
    private List<Unit> units;
    private List<String> costCenters;

    /**
     * The companies in {@code json} (the form in the class comment). Null, blank or malformed text,
     * and null array entries, give no companies; the result is never null.
     */
    public static List<Company> parseCompanies(String json) {
        List<Company> companies = new ArrayList<>();
        if (json == null || json.trim().isEmpty()) {
            return companies;
        }
        try {
            List<Company> parsed = new Gson().fromJson(json, LIST_TYPE);
            if (parsed != null) {
                for (Company company : parsed) {
                    if (company != null) {
                        companies.add(company);
                    }
                }
            }
        } catch (JsonParseException | IllegalStateException e) {
            return new ArrayList<>();
        }
        return companies;
    }

    /** Label of the first extra field; null or empty when the company has none. */
    public String getExtra1() {
        return extra1;
    }

    /** Label of the second extra field; null or empty when the company has none. */
    public String getExtra2() {
        return extra2;
    }

    /** Options of the first extra field; empty when it is typed in freely. */
    public List<String> getExtra1List() {
        return orEmpty(extra1List);
    }

    /** Options of the second extra field; empty when it is typed in freely. */
    public List<String> getExtra2List() {
        return orEmpty(extra2List);
    }

    /** The first extra field is asked for when it has a label. */
    public boolean isShowExtra1() {
        return !isEmpty(extra1);
    }

    /** The second extra field is asked for when it has a label. */
    public boolean isShowExtra2() {
        return !isEmpty(extra2);
    }

    public List<Level1> getLevel1List() {
        return orEmpty(level1List);
    }

    public List<Unit> getUnits() {
        return orEmpty(units);
    }

    public List<String> getCostCenters() {
        return orEmpty(costCenters);
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /** The list itself, or an unmodifiable empty list for null, so callers never see null. */
    static <T> List<T> orEmpty(List<T> list) {
        return list == null ? Collections.<T>emptyList() : list;
    }
}
