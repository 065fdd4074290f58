/*
 * Mutable holder for a customer id, email and CPF, stored whole by Preferences.Paypal under the
 * paypalIpagUserData key.
 */
package br.com.renrabex.taxifonecliente.valueobject;

public class PaypalIpagUserData {

    private String customerId;
    private String email;
    private String cpf;

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCpf() {
        return cpf;
    }

    public void setCpf(String cpf) {
        // No field is format-checked on the way in.
        this.cpf = cpf;
    }
}
