/*
 * Holds the nine connection parameters as a value object that connection management uses as a key,
 * with a getter and setter per field. Equality and hashing cover eight of the fields and leave out
 * the password, so two keys that differ only in password count as the same key. All fields are
 * mutable, so a key should not be changed after it has been placed in a hash-based collection,
 * since its hash would no longer match the bucket it was stored under.
 */
package org.mule.modules.dragonfish.generated.connectivity;

import org.mule.devkit._3._9._1.internal.connection.management.ConnectionManagementConnectionKey;

public class ConnectionManagementConfigDragonfishConnectorConnectionKey
    implements ConnectionManagementConnectionKey
{

    /**
     * Any field may be null; hashCode and equals treat null as a distinct value rather than
     * failing on it.
     */
    private String urlBase;
    private String codigoConfCliente;
    private String clavePrivadaConfCliente;
    private String algoritmo;
    private String user;
    private String password;
    private Integer expiracion;
    private String servidorServicio;
    private Integer puertoServicio;

    /**
     * Stores the arguments as given, with no validation or defaulting, in the same order that the
     * config adapter's test and connect methods read them back.
     */
    public ConnectionManagementConfigDragonfishConnectorConnectionKey(String urlBase, String codigoConfCliente, String clavePrivadaConfCliente, String algoritmo, String user, String password, Integer expiracion, String servidorServicio, Integer puertoServicio) {
        this.urlBase = urlBase;
        this.codigoConfCliente = codigoConfCliente;
        this.clavePrivadaConfCliente = clavePrivadaConfCliente;
        this.algoritmo = algoritmo;
        this.user = user;
        this.password = password;
        this.expiracion = expiracion;
        this.servidorServicio = servidorServicio;
        this.puertoServicio = puertoServicio;
    }

    public void setUrlBase(String value) {
        this.urlBase = value;
    }

    public String getUrlBase() {
        return urlBase;
    }

    public void setPassword(String value) {
        this.password = value;
    }

    public String getPassword() {
        return password;
    }

    public void setServidorServicio(String value) {
        this.servidorServicio = value;
    }

    public String getServidorServicio() {
        return servidorServicio;
    }

    public void setPuertoServicio(Integer value) {
        this.puertoServicio = value;
    }

    public Integer getPuertoServicio() {
        return puertoServicio;
    }

    public void setAlgoritmo(String value) {
        this.algoritmo = value;
    }

    public String getAlgoritmo() {
        return algoritmo;
    }

    public void setUser(String value) {
        this.user = value;
    }

    public String getUser() {
        return user;
    }

    public void setExpiracion(Integer value) {
        this.expiracion = value;
    }

    public Integer getExpiracion() {
        return expiracion;
    }

    public void setClavePrivadaConfCliente(String value) {
        this.clavePrivadaConfCliente = value;
    }

    public String getClavePrivadaConfCliente() {
        return clavePrivadaConfCliente;
    }

    public void setCodigoConfCliente(String value) {
        this.codigoConfCliente = value;
    }

    public String getCodigoConfCliente() {
        return codigoConfCliente;
    }

    /**
     * Folds the field hashes with the usual 31 multiplier in declaration order, using 0 for null
     * and skipping password. For example, a key whose only non-null field is puertoServicio = 8080
     * hashes to 8080, since every earlier step yields 31 * 0 + 0; a key with all fields null
     * hashes to 0.
     */
    public int hashCode() {
        int result = (urlBase != null ? urlBase.hashCode() : 0);
        result = 31 * result + (codigoConfCliente != null ? codigoConfCliente.hashCode() : 0);
        result = 31 * result + (clavePrivadaConfCliente != null ? clavePrivadaConfCliente.hashCode() : 0);
        result = 31 * result + (algoritmo != null ? algoritmo.hashCode() : 0);
        result = 31 * result + (user != null ? user.hashCode() : 0);
        result = 31 * result + (expiracion != null ? expiracion.hashCode() : 0);
        result = 31 * result + (servidorServicio != null ? servidorServicio.hashCode() : 0);
        result = 31 * result + (puertoServicio != null ? puertoServicio.hashCode() : 0);
        return result;
    }

    /**
     * Uses instanceof rather than a class comparison, so a subclass instance can compare equal;
     * the identity check short-circuits comparing a key with itself.
     */
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ConnectionManagementConfigDragonfishConnectorConnectionKey)) {
            return false;
        }
        ConnectionManagementConfigDragonfishConnectorConnectionKey that = ((ConnectionManagementConfigDragonfishConnectorConnectionKey) o);
        // Each block below follows the same pattern: a non-null field must match the other's by
        // equals, and a null field matches only another null, so the Integer fields compare by
        // value rather than by reference.
        if (urlBase!= null) {
            if (!urlBase.equals(that.urlBase)) {
                return false;
            }
        } else {
            if (that.urlBase != null) {
                return false;
            }
        }
        if (codigoConfCliente!= null) {
            if (!codigoConfCliente.equals(that.codigoConfCliente)) {
                return false;
            }
        } else {
            if (that.codigoConfCliente != null) {
                return false;
            }
        }
        if (clavePrivadaConfCliente!= null) {
            if (!clavePrivadaConfCliente.equals(that.clavePrivadaConfCliente)) {
                return false;
            }
        } else {
            if (that.clavePrivadaConfCliente != null) {
                return false;
            }
        }
        if (algoritmo!= null) {
            if (!algoritmo.equals(that.algoritmo)) {
                return false;
            }
        } else {
            if (that.algoritmo != null) {
                return false;
            }
        }
        if (user!= null) {
            if (!user.equals(that.user)) {
                return false;
            }
        } else {
            if (that.user != null) {
                return false;
            }
        }
        if (expiracion!= null) {
            if (!expiracion.equals(that.expiracion)) {
                return false;
            }
        } else {
            if (that.expiracion != null) {
                return false;
            }
        }
        if (servidorServicio!= null) {
            if (!servidorServicio.equals(that.servidorServicio)) {
                return false;
            }
        } else {
            if (that.servidorServicio != null) {
                return false;
            }
        }
        if (puertoServicio!= null) {
            if (!puertoServicio.equals(that.puertoServicio)) {
                return false;
            }
        } else {
            if (that.puertoServicio != null) {
                return false;
            }
        }
        // Reached only when all eight compared fields match; password is never consulted, which
        // keeps equals consistent with hashCode.
        return true;
    }

}
