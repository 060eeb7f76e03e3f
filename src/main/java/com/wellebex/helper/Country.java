package com.wellebex.helper;

/** One bank branch of the branch dialog; toString() is what the dialog's search box matches. */
public class Country {

    private String branchName;
    private String branchId;
    private String branchIfsc;

    public Country(String branchName, String branchId, String branchIfsc) {
        this.branchName = branchName;
        this.branchId = branchId;
        this.branchIfsc = branchIfsc;
    }

    public String getBranchName() {
        return branchName;
    }

    public String getBranchId() {
        return branchId;
    }

    public String getBranchIfsc() {
        return branchIfsc;
    }

    @Override
    public String toString() {
        // The name and IFSC are joined by a space, so a search for either one matches the branch.
        return branchName + " " + branchIfsc;
    }
}
