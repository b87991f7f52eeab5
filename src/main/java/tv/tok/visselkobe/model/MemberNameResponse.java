/*
 * Holds a member's name as five separate strings: first and last name, a katakana reading for
 * each, and a nickname. Each field starts as null and is only read and written through its getter
 * and setter. The class adds no equality, validation or parsing of its own.
 */
package tv.tok.visselkobe.model;

public class MemberNameResponse {
    private String firstName;
    private String firstNameKataKana;
    private String lastName;
    private String lastNameKataKana;
    private String nickName;

    public String getFirstName() {
        return firstName;
    }

    public String getFirstNameKataKana() {
        return firstNameKataKana;
    }

    public String getLastName() {
        return lastName;
    }

    public String getLastNameKataKana() {
        return lastNameKataKana;
    }

    public String getNickName() {
        return nickName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setFirstNameKataKana(String firstNameKataKana) {
        this.firstNameKataKana = firstNameKataKana;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setLastNameKataKana(String lastNameKataKana) {
        this.lastNameKataKana = lastNameKataKana;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
