/*
 * Mutable holder for one marked page element: its database id, its page domain, a type flag and
 * the id or class text. The id is a boxed Long so it can be null, and MarkadTest inserts entities
 * with a null id. Setters allow a stored entity to be changed in place.
 */
package com.k99k5.aurora.webview.adblock.model;

/**
 * A marked ad of a domain: type 0 = element id, 1 = class name, held in value.
 */
public class MarkadEntity {

    private Long id;
    private String domain;
    private int type;
    private String value;

    public MarkadEntity(Long id, String domain, int type, String value) {
        this.id = id;
        this.domain = domain;
        this.type = type;
        this.value = value;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
