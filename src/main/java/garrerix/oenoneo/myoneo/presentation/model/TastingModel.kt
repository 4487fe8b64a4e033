package garrerix.oenoneo.myoneo.presentation.model

/**
 * What the user gives a tasted wine: a rating, a comment and the feelings picked.
 */
class TastingModel(
  var score: Int,
  var comment: String,
  var feelings: List<FeelingModel>
)
