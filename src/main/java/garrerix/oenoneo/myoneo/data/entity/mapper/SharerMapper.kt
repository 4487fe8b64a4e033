/*
 * Converts an optional sharer entity to a SharerModel holding its id, username and picture.
 */
package garrerix.oenoneo.myoneo.data.entity.mapper

import garrerix.oenoneo.myoneo.data.entity.SharerEntity
import garrerix.oenoneo.myoneo.presentation.model.SharerModel

class SharerMapper {

    fun transform(sharerEntity: SharerEntity?): SharerModel? {
        // A null entity skips this block, so the method returns null.
        sharerEntity?.let {
            return SharerModel(sharerEntity.id,sharerEntity.username,sharerEntity.picture)
        }
        return null

    }



}
