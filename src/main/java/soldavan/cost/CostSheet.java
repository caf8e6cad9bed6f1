package soldavan.cost;

import java.util.List;

/** The whole bill: the two sides and the experience levels the anvil charges. */
public record CostSheet(List<CostLine> left, List<CostLine> right, long xpLevels) {}
