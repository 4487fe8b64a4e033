/*
 * Builds a WineModel from a WineEntity by copying scalar fields directly and passing nested parts
 * to the injected dish, feeling, profile, sharer and store mappers. Nullable nested lists are
 * converted only when they are present, so a null leaves whatever the model already held.
 * WinePagingMapper calls the list form to fill each page of wines.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.WineEntity
import garrerix.oenoneo.myoneo.presentation.model.WineModel

class WineMapper constructor(
        private val dishMapper: DishMapper,
        private val feelingMapper: FeelingMapper,
        private val wineProfileMapper: WineProfileMapper,
        private val sharerMapper: SharerMapper,
        private val storeMapper: StoreMapper) {


    fun transformEntity(entity: WineEntity): WineModel {
        val wineModel = WineModel()
        wineModel.id = entity.id
        // The entity's domain field feeds the model's domaine, and tastedOn feeds dateDegustation
        // further down.
        wineModel.domaine = entity.domain
        wineModel.designation = entity.designation
        wineModel.vintage = entity.vintage
        wineModel.picture = entity.picture
        wineModel.chart = entity.chart
        wineModel.smallChart = entity.smallChart
        wineModel.comment = entity.comment
        wineModel.myComment = entity.myComment
        wineModel.dateDegustation = entity.tastedOn
        wineModel.inWishes = entity.inWishes
        wineModel.inCellar = entity.inCellar
        wineModel.canBuy = entity.canBuy
        wineModel.hasSimilarWines = entity.hasSimilarWines
        entity.dishes?.let { wineModel.listDish = dishMapper.transform(it) }
        wineModel.matchPercentage = entity.matchPercentage
        // Null feelings or stores leave the model's empty lists, as null dishes leave listDish.
        entity.feelings?.let { wineModel.feelings = feelingMapper.transform(it) }
        // Feelings and myFeelings are converted separately, but both go through the same
        // FeelingMapper.
        entity.myFeelings?.let { wineModel.myFeelings = feelingMapper.transform(it) }
        wineModel.myRating = entity.myRating
        // The profile is always set, because WineProfileMapper returns a model with null fields
        // when the entity's profile is null.
        wineModel.wineProfileModel = wineProfileMapper.transform(entity.wineProfileEntity)
        wineModel.tasterNumber= entity.tastersNumber
        wineModel.batch = entity.batch
        wineModel.region = entity.region
        wineModel.country = entity.country
        wineModel.type = entity.type
        wineModel.sharedAt = entity.sharedAt
        wineModel.sharingId = entity.sharingId
        // A null sharer sets the model's sharer to null instead of leaving it untouched.
        wineModel.sharer = sharerMapper.transform(entity.sharer)
        entity.stores?.let { wineModel.stores = storeMapper.transform(it) }
        wineModel.quantity = entity.quantity
        wineModel.canEdit = entity.canEdit
        wineModel.organic = entity.organic

        return wineModel
    }

    /**
     * Null input returns an empty list. Otherwise there is one model per entity, in input order.
     */
    fun transformEntities(entities: ArrayList<WineEntity>?): ArrayList<WineModel> {
        val wineModels = arrayListOf<WineModel>()

        entities?.let {
            for (entity in entities) {
                wineModels.add(transformEntity(entity))
            }
        }
        return wineModels
    }
}
