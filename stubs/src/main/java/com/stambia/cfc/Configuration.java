package com.stambia.cfc;

import com.semarchy.xdi.designer.core.models.ModelObject;

import javax.xml.namespace.QName;

/**
 * Stand-in for the host's configuration: a code, a description, a password kept in its stored form, and the
 * protections of its selection and of generation.
 */
public class Configuration extends ModelObject {

    public QName getCode() {
        return (QName) get("code");
    }

    public void setCode(QName code) {
        set("code", code);
    }

    public String getDescription() {
        return (String) get("description");
    }

    public void setDescription(String description) {
        set("description", description);
    }

    public String getPassword() {
        return (String) get("password");
    }

    public void setPassword(String password) {
        set("password", password);
    }

    public boolean isExecutionProtection() {
        return (Boolean) get("executionProtection");
    }

    public void setExecutionProtection(boolean executionProtection) {
        set("executionProtection", executionProtection);
    }

    public boolean isSelectionProtection() {
        return (Boolean) get("selectionProtection");
    }

    public void setSelectionProtection(boolean selectionProtection) {
        set("selectionProtection", selectionProtection);
    }
}
