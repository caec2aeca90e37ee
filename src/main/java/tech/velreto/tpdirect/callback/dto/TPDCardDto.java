/*
 * Holds a card's last four digits, immutably; the private constructor leaves getInstance as the
 * only way to build one.
 */
package tech.velreto.tpdirect.callback.dto;

public class TPDCardDto {
    private final String lastFour;

    private TPDCardDto(String lastFour) {
        this.lastFour = lastFour;
    }

    public static TPDCardDto getInstance(String lastFour) {
        return new TPDCardDto(lastFour);
    }

    public String getLastFour() {
        return lastFour;
    }
}
