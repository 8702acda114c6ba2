/*
 * Plain mutable holder for one row linking an id_receita to an id_item with a kg amount, built
 * either empty or with all four values at once; the getters and setters only read or write the
 * fields, with no checks on the values.
 */
package manipulados;

public class ItemDaReceita {
    long id;
    long id_receita;
    long id_item;
    double kg;

    public ItemDaReceita() {
    }

    public ItemDaReceita(long id, long id_receita, long id_item, double kg) {
        this.id = id;
        this.id_receita = id_receita;
        this.id_item = id_item;
        this.kg = kg;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getId_receita() {
        return id_receita;
    }

    public void setId_receita(long id_receita) {
        this.id_receita = id_receita;
    }

    public long getId_item() {
        return id_item;
    }

    public void setId_item(long id_item) {
        this.id_item = id_item;
    }

    public double getKg() {
        return kg;
    }

    public void setKg(double kg) {
        this.kg = kg;
    }

    /**
     * Prints all four fields in declaration order, e.g. ItemDaReceita{id=1, id_receita=2,
     * id_item=3, kg=0.5}.
     */
    @Override
    public String toString() {
        return "ItemDaReceita{" +
                "id=" + id +
                ", id_receita=" + id_receita +
                ", id_item=" + id_item +
                ", kg=" + kg +
                '}';
    }
}
