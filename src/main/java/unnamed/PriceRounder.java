package unnamed;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Classe utilitaire pour arrondir les prix à deux décimales.
 *
 * @see BigDecimal
 */
public final class PriceRounder {

	/**
	 * The double is converted exactly, so 2.675 (stored as 2.67499…) rounds to 2.67, not 2.68.
	 */
	public static double roundToCents(double amount) {
		BigDecimal bic = new BigDecimal(amount);
		bic = bic.setScale(2, RoundingMode.HALF_UP);
		return bic.doubleValue();
	}
}
