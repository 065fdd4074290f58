/*
 * Helpers for Brazilian data. A fixed table of the 27 federative units maps codes to names, and a
 * CPF is validated by its two check digits.
 */
package br.com.renrabex.taxifonecliente.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class BrazilUtils {

    /**
     * Kept in insertion order, so name lookups scan in the listed order.
     */
    private static final Map<String, String> STATES = new LinkedHashMap<>();

    static {
        String[] pairs = {"AC", "Acre", "AL", "Alagoas", "AP", "Amapá", "AM", "Amazonas", "BA", "Bahia",
                "CE", "Ceará", "DF", "Distrito Federal", "ES", "Espírito Santo", "GO", "Goiás",
                "MA", "Maranhão", "MT", "Mato Grosso", "MS", "Mato Grosso do Sul", "MG", "Minas Gerais",
                "PA", "Pará", "PB", "Paraíba", "PR", "Paraná", "PE", "Pernambuco", "PI", "Piauí",
                "RJ", "Rio de Janeiro", "RN", "Rio Grande do Norte", "RS", "Rio Grande do Sul",
                "RO", "Rondônia", "RR", "Roraima", "SC", "Santa Catarina", "SP", "São Paulo",
                "SE", "Sergipe", "TO", "Tocantins"};
        // Even indexes hold codes, and the odd index after each holds its name.
        for (int i = 0; i < pairs.length; i += 2) {
            STATES.put(pairs[i], pairs[i + 1]);
        }
    }

    public static boolean stateExists(String code) {
        // Case-insensitive: "sp" matches, and null gives false.
        return code != null && STATES.containsKey(code.toUpperCase());
    }

    /**
     * The two-letter code of a state name (case and accents ignored), or null.
     */
    public static String stateNameToCode(String name) {
        for (Map.Entry<String, String> state : STATES.entrySet()) {
            // Linear scan that returns the first matching code.
            if (StringUtils.equalsIgnoreCaseAndAccents(state.getValue(), name)) {
                return state.getKey();
            }
        }
        return null;
    }

    /**
     * Eleven digits (a mask is ignored), not all equal, with both check digits right.
     */
    public static boolean isCPF(String cpf) {
        if (cpf == null) {
            return false;
        }
        // Only dots and hyphens are removed, so any other separator, such as a space, makes the
        // check fail.
        String digits = cpf.replaceAll("[.\\-]", "");
        // Rejects repeated digits such as 11111111111, whose check digits would otherwise pass.
        if (!digits.matches("\\d{11}") || digits.chars().distinct().count() == 1) {
            return false;
        }
        // check is the index of the digit being verified: 9 weighs the first nine digits by 10
        // down to 2, and 10 weighs the first ten by 11 down to 2.
        for (int check = 9; check <= 10; check++) {
            int sum = 0;
            for (int i = 0; i < check; i++) {
                sum += (digits.charAt(i) - '0') * (check + 1 - i);
            }
            // Example: sum 100 gives 1000 % 11 = 10, then % 10 = 0, so a remainder of 10 maps to
            // digit 0.
            int digit = (sum * 10) % 11 % 10;
            if (digit != digits.charAt(check) - '0') {
                return false;
            }
        }
        return true;
    }
}
