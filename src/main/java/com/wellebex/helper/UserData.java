package com.wellebex.helper;

/** The existing employee verified on the Aadhaar screen: code, id and name, never null. */
public class UserData {

    /**
     * Static, so one employee is shared by every screen of the process until the values are set
     * again or the process ends.
     */
    private static String empCode = "";
    private static String empId = "";
    private static String empName = "";

    public static String getEmpCode() {
        return empCode;
    }

    public static void setEmpCode(String empCode) {
        UserData.empCode = empCode == null ? "" : empCode;
    }

    public static String getEmpId() {
        return empId;
    }

    public static void setEmpId(String empId) {
        UserData.empId = empId == null ? "" : empId;
    }

    public static String getEmpName() {
        return empName;
    }

    public static void setEmpName(String empName) {
        UserData.empName = empName == null ? "" : empName;
    }
}
