/*
 * Only id and name are final; password, balances and fresh can change.
 */
package server;

/** A player account of the stand-in: seeded from the data file's "account" rows or registered. */
public class Account {
    public final int id;
    public final String name;
    public String password;
    public String email = "";
    public int money;
    public int credits;
    /** Registered in this run and not logged in yet: its first login shows the advert. */
    public boolean fresh;

    public Account(int id, String name, String password, int money, int credits) {
        this.id = id;
        this.name = name;
        this.password = password;
        this.money = money;
        this.credits = credits;
    }
}
